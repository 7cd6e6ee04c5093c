package com.telrovan.nodesyscongif.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * App settings (ads, store links) and the checks the home screen runs before opening them. The ad
 * settings are held here once; AdConfig refers to them under its own names.
 */
public class AppUtils {

    public static final boolean adsEnabled = true;
    /** "admob" or "facebook"; any other name loads no ads. */
    public static final String adNetwork = "admob";
    public static final String admobBannerId = "ca-app-pub-3940256099942544/6300978111";
    public static final String facebookNativeBannerId = "YOUR_PLACEMENT_ID";

    public static final String moreAppsUrl = "https://play.google.com/store/apps";
    private static final String privacyPolicyUrl = "https://www.example.com/privacy-policy";

    private static final String SAMSUNG_STORE_PACKAGE = "com.sec.android.app.samsungapps";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isIntentAvailable(Intent intent, Context context) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isSamsungStore(Context context) {
        return SAMSUNG_STORE_PACKAGE.equals(
                context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    public static void openPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)));
    }
}
