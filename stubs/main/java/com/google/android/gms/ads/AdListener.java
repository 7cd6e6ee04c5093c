// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): ad callbacks, under the
// names the app calls them by; a() is the ad being closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
