/*
 * Shows progress while a video is being created and then moves to the share screen. While resumed
 * it registers itself as MyApplication's VideoProgressListener and unregisters in onStop. The
 * service reports setup progress, shown as the first 25 points of the bar, and creation progress,
 * shown as the remaining 75. onVideoPathReady stores the finished path, opens VideoShareActivity
 * with it and closes this screen. Back is disabled and the screen is kept on for the whole run,
 * and an ad is loaded the same way as on the home screen but in larger formats.
 */
package com.telrovan.nodesyscongif.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telrovan.nodesyscongif.MyApplication;
import com.telrovan.nodesyscongif.R;
import com.telrovan.nodesyscongif.listener.VideoProgressListener;
import com.telrovan.nodesyscongif.utils.AppUtils;
import com.telrovan.nodesyscongif.service.CreateVideoService;
import com.telrovan.nodesyscongif.view.FreshDownloadView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class ProgressVideoActivity extends AppCompatActivity implements VideoProgressListener {

    private FreshDownloadView progressView;
    private TextView progressText;
    private String videoPath;

    LinearLayout adContainer;
    AdView adView;
    NativeBannerAd nativeBannerAd;

    private MyApplication myApplication;

    /**
     * Left empty so the user cannot leave mid-creation. openShareScreen calls super.onBackPressed
     * to close the screen itself.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_video);
        // Keeps the display awake so the device does not sleep while the progress screen is in
        // front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        myApplication = MyApplication.getInstance();
        progressView = findViewById(R.id.freshDownloadView);
        progressText = findViewById(R.id.tvProgress);
        adContainer = findViewById(R.id.linearAds);

        if (AppUtils.isNetworkAvailable(ProgressVideoActivity.this)) {
            if (AppUtils.adsEnabled) {
                if (AppUtils.adNetwork.equals("admob")) {
                    try {
                        loadAdmobBanner();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (AppUtils.adNetwork.equals("facebook")) {
                    try {
                        loadFacebookNativeAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void openShareScreen() {
        Intent shareIntent = new Intent(this, VideoShareActivity.class);
        // NEW_TASK plus CLEAR_TOP clears activities above an existing share screen. The finished
        // path travels as EXTRA_TEXT.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareIntent.putExtra(Intent.EXTRA_TEXT, videoPath);
        startActivity(shareIntent);
        // Calls the superclass directly to get the normal finish behaviour that the overridden
        // onBackPressed suppresses.
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Registering here and clearing in onStop means callbacks only reach a visible activity.
        // Updates sent while stopped are dropped.
        myApplication.setVideoProgressListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        myApplication.setVideoProgressListener(null);
        // If creation is still running when the screen is hidden, it finishes. MainActivity
        // reopens it on the next launch while the service runs.
        if (MyApplication.isServiceRunning(ProgressVideoActivity.this, CreateVideoService.class)) {
            finish();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onVideoPathReady(String path) {
        // The path must be stored before openShareScreen, which reads the field.
        videoPath = path;
        openShareScreen();
    }

    void loadAdmobBanner() {
        if (AppUtils.isNetworkAvailable(ProgressVideoActivity.this)) {
            adView = new AdView(ProgressVideoActivity.this);
            // Uses the larger medium-rectangle size, unlike the home screen's standard banner.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(AppUtils.admobBannerId);
            AdRequest adRequest = new AdRequest.Builder().build();
            adContainer.addView(adView);
            adView.loadAd(adRequest);
        }
    }

    void loadFacebookNativeAd() {
        if (AppUtils.isNetworkAvailable(ProgressVideoActivity.this)) {
            nativeBannerAd = new NativeBannerAd(ProgressVideoActivity.this, AppUtils.facebookNativeBannerId);
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("fb", "Native ad is loaded and ready to be displayed!");
                    // Same stale-instance guard as on the home screen. The ad is rendered in the
                    // taller 120 template.
                    if (nativeBannerAd == null || nativeBannerAd != ad) {
                        return;
                    }
                    // Inflate Native Ad into Container
                    View adView = NativeBannerAdView.render(ProgressVideoActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);
                    adContainer.addView(adView);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("fb", "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("fb", "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("fb", "Native ad impression logged!");
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.e("fb", "Native ad finished downloading all assets.");
                }
            });

            nativeBannerAd.loadAd();
        }
    }


    @Override
    public void onSetupProgress(final float progress) {
        // Callbacks may arrive off the main thread, so view updates are posted with runOnUiThread.
        if (progressView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // setup covers the first quarter of the overall progress
                    int intProgress = (int) (progress * 25 / 100);

                    // For example, setup progress 40 gives 40*25/100 = 10, shown as "Video setup
                    // 10%". A value of 5 shows as "05" due to the %02d pad.
                    progressText.setText(String.format(Locale.getDefault(), "Video setup %02d%%", intProgress));
                    progressView.setProgress(intProgress);
                }
            });
        }
    }

    @Override
    public void onCreateProgress(final float progress) {
        if (progressView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // creation covers the remaining three quarters
                    int intProgress = (int) (25 + progress * 75 / 100);

                    // Progress 40 shows "Create a video 55%", and the bar starts at 25 where setup
                    // left off.
                    progressText.setText(String.format(Locale.getDefault(), "Create a video %02d%%", intProgress));
                    progressView.setProgress(intProgress);
                }
            });
        }
    }
}
