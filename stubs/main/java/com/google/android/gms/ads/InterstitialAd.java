// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): an interstitial that is
// never loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    /** No fill, the error code a load reports. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
