/*
 * Gives subclasses an exit confirmation dialog and a helper that fills a layout with a banner ad
 * from AdMob or Facebook Audience Network, chosen by the AppUtils settings. showExitDialog
 * inflates the dialog, relabels its title, text and buttons, and passes its banner slot to
 * loadNativeAd. The positive button closes the whole task.
 */
package com.telrovan.nodesyscongif.activity;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telrovan.nodesyscongif.R;
import com.telrovan.nodesyscongif.utils.AppUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Base of the screens that end with the exit dialog; the dialogs' banner slot is filled by
 * loadNativeAd.
 */
public class ExitAdActivity extends AppCompatActivity {

    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_layout);
        dialog.setCancelable(true);
        // The dialog is shown before its views are looked up and relabelled; findViewById works as
        // soon as setContentView has run.
        dialog.show();

        ((TextView) dialog.findViewById(R.id.textTitle)).setText("Exit");
        ((TextView) dialog.findViewById(R.id.textDesc)).setText("Are you sure you want to exit?");
        TextView btnPositive = dialog.findViewById(R.id.btnPositive);
        TextView btnNegative = dialog.findViewById(R.id.btnNegative);
        btnPositive.setText("Exit");
        btnNegative.setText("Stay");
        // The ad loads into the dialog's own layout, so dismissing the dialog drops it as well.
        loadNativeAd(dialog.findViewById(R.id.linearAdsBanner), this);

        btnPositive.setOnClickListener(v -> {
            dialog.dismiss();
            // finishAffinity closes this activity and every activity below it in the task, not
            // only the current screen.
            finishAffinity();
        });
        btnNegative.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Puts a banner of the configured network into adsLayout when ads are on and the device is
     * online.
     */
    public void loadNativeAd(final LinearLayout adsLayout, final Activity activity) {
        // Returns without touching adsLayout when the device is offline or ads are off, so the
        // slot stays empty.
        if (!AppUtils.isNetworkAvailable(activity) || !AppUtils.adsEnabled) return;

        // A network name other than "admob" or "facebook" matches neither branch, and nothing is
        // loaded.
        if (AppUtils.adNetwork.equals("admob")) {
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(AppUtils.admobBannerId);
            // The AdMob view is added before its request, so it takes its place in the layout at
            // once; a medium rectangle is 300 by 250 dp.
            adsLayout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        } else if (AppUtils.adNetwork.equals("facebook")) {
            final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, AppUtils.facebookNativeBannerId);
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // The Facebook view is added only after a successful load; on an error nothing
                    // is added and the error is only logged.
                    adsLayout.addView(NativeBannerAdView.render(activity, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100));
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("fb", "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                }
            });
            // Loading starts after the listener is set, so onAdLoaded cannot be missed.
            nativeBannerAd.loadAd();
        }
    }
}
