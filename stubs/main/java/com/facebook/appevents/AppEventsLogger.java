// Stand-in for the Facebook SDK's app event logging (an ad service, not rebuilt here): logs nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
