package com.telrovan.nodesyscongif.i;

import android.content.Context;

import com.telrovan.nodesyscongif.utils.AppUtils;

/**
 * The album's names for the ad settings that AppUtils holds, and its interstitial settings.
 */
public class AdConfig {

    public static final boolean adsEnabled = AppUtils.adsEnabled;
    public static final String adNetwork = AppUtils.adNetwork;
    public static final String bannerUnitId = AppUtils.admobBannerId;
    public static final String nativeBannerId = AppUtils.facebookNativeBannerId;

    public static final String interstitialUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static final String facebookInterstitialId = "YOUR_PLACEMENT_ID";
    /** Cleared after an interstitial is shown, so the next album visit loads none. */
    public static boolean interstitialAllowed = true;

    public static boolean isAdsAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }
}
