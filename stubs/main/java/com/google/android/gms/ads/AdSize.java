// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the banner sizes that
// the app names, under the names it calls them by.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize g = new AdSize();
    public static final AdSize k = new AdSize();
}
