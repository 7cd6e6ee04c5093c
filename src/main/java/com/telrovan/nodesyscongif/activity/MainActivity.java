/*
 * Serves as the app's home screen, unless a video or image creation service is already running, in
 * which case it hands straight over to the progress screen. Otherwise it inflates a menu with
 * start, album, share, rate, more-apps and privacy-policy actions and loads one ad into a shared
 * container. Access to media is gated by PermissionHelper: media is loaded through MyApplication
 * at startup when no permission is needed, or again after the permission dialog returns. The start
 * and album actions re-check the permission before navigating. Only the ad object that was
 * actually created is paused, resumed and destroyed with the activity lifecycle.
 */
package com.telrovan.nodesyscongif.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrovan.nodesyscongif.MyApplication;
import com.telrovan.nodesyscongif.R;
import com.telrovan.nodesyscongif.utils.AppUtils;
import com.telrovan.nodesyscongif.utils.PermissionHelper;
import com.telrovan.nodesyscongif.service.CreateImageService;
import com.telrovan.nodesyscongif.service.CreateVideoService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainActivity extends ExitAdActivity implements View.OnClickListener {


    /**
     * Created in initViews and read by onClick and onRequestPermissionsResult, so it must exist
     * before any of those run.
     */
    PermissionHelper permissionHelper;


    LinearLayout startLayout, albumLayout, shareLayout, rateUsLayout, moreAppsLayout, adContainer;

    TextView privacyPolicyText;

    /**
     * Set only on the AdMob path; stays null otherwise, which is why the lifecycle methods
     * null-check it.
     */
    AdView adView;
    /**
     * Set only on the Facebook path and released in onDestroy.
     */
    NativeBannerAd nativeBannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppEventsLogger.activateApp(getApplication());
        // While either creation service is active, the progress screen is opened with no
        // transition animation and this activity finishes, so the menu layout is never inflated
        // and back cannot return here.
        if (isServiceRunning()) {
            startActivity(new Intent(MainActivity.this, ProgressVideoActivity.class));
            overridePendingTransition(0, 0);
            finish();
        } else {
            setContentView(R.layout.activity_main);
            // Views must be looked up before listeners are bound to them, so initViews runs first.
            initViews();
            bindClickListeners();
            loadAds();
        }
    }

    private void bindClickListeners() {
        startLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);
        moreAppsLayout.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
    }

    private void initViews() {
        permissionHelper = new PermissionHelper(this);

        // When a permission is still required, media loading is deferred to
        // onRequestPermissionsResult.
        if (permissionHelper.isPermissionRequired()) {
            permissionHelper.requestPermissions();
        } else {
            MyApplication.getInstance().loadMedia();
        }

        startLayout = findViewById(R.id.linearStart);
        albumLayout = findViewById(R.id.linearAlbum);
        shareLayout = findViewById(R.id.linearShare);
        rateUsLayout = findViewById(R.id.linearRateUs);
        moreAppsLayout = findViewById(R.id.linearMoreApps);
        privacyPolicyText = findViewById(R.id.textPrivacyPolicy);
        adContainer = findViewById(R.id.linearAds);
    }

    private boolean isServiceRunning() {
        return MyApplication.isServiceRunning(MainActivity.this, CreateVideoService.class)
                || MyApplication.isServiceRunning(MainActivity.this, CreateImageService.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearStart:

                // Tapping start while a permission is still missing re-prompts instead of
                // navigating.
                if (permissionHelper.isPermissionRequired()) {
                    permissionHelper.requestPermissions();
                } else {
                    // Resets the shared edit flag and the selection callback in MyApplication
                    // before the picker opens.
                    MyApplication.isEditMode = false;
                    MyApplication.getInstance().setSelectionCallback(null);
                    openImageSelection();
                }
                break;
            case R.id.linearAlbum:
                if (permissionHelper.isPermissionRequired()) {
                    permissionHelper.requestPermissions();
                } else {
                    openVideoAlbum();
                }
                break;
            case R.id.textPrivacyPolicy:
                openPrivacyPolicy();
                break;

            case R.id.linearShare:
                shareApp();
                break;

            case R.id.linearRateUs:
                rateApp();
                break;

            case R.id.linearMoreApps:
                openMoreApps();
                break;

        }
    }

    private void openMoreApps() {
        // The store link needs a connection, so a toast is shown instead when offline.
        if (AppUtils.isNetworkAvailable(MainActivity.this)) {
            String url = AppUtils.moreAppsUrl;
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            // The intent is started only if some installed app resolves it; otherwise the user
            // gets a toast rather than a crash.
            if (url != null && AppUtils.isIntentAvailable(marketIntent, MainActivity.this)) {
                startActivity(marketIntent);
            } else {
                Toast.makeText(MainActivity.this, "There is no app availalbe for this task", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void rateApp() {
        try {
            String url;
            // The store URL is chosen by AppUtils.isSamsungStore, and both variants are keyed by
            // this package name.
            if (AppUtils.isSamsungStore(this)) {
                url = "http://apps.samsung.com/appquery/appDetail.as?appId=" + getPackageName();

            } else {
                url = "https://play.google.com/store/apps/details?id=" + getPackageName();

            }
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));

        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void shareApp() {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        // The shared text is the app name followed by the Play Store link for this package.
        String body = this.getString(R.string.app_name) +
                "Try it Now https://play.google.com/store/apps/details?id=" + getPackageName();

        sendIntent.putExtra(Intent.EXTRA_TEXT, body);

        sendIntent.setType("text/plain");
        // Same resolve check as the other external intents, so devices with no share target show a
        // toast.
        if (AppUtils.isIntentAvailable(sendIntent, this)) {
            startActivity(sendIntent);
        } else {
            Toast.makeText(MainActivity.this, "There is no app availalbe for this task", Toast.LENGTH_SHORT).show();
        }
    }


    private void openImageSelection() {

        Intent imagesIntent = new Intent(MainActivity.this, ImageSelectionActivity.class);
        startActivity(imagesIntent);
    }

    private void openPrivacyPolicy() {
        // The privacy policy is opened through AppUtils only when online.
        if (AppUtils.isNetworkAvailable(MainActivity.this)) {
            AppUtils.openPrivacyPolicy(this);
        } else {
            Toast.makeText(MainActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void openVideoAlbum() {
        Intent videoAlbumIntent = new Intent(MainActivity.this, VideoAlbumActivity.class);
        startActivity(videoAlbumIntent);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly and goes through showExitDialog instead.
        showExitDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Instead of inspecting grantResults, this asks the helper again and loads media once it
        // no longer reports a required permission.
        if (!permissionHelper.isPermissionRequired()) {
            MyApplication.getInstance().loadMedia();
        }
    }


    /**
     * Builds a standard-size banner in code and attaches it to the container before requesting the
     * ad, so it appears in place when filled.
     */
    void loadAdmobBanner() {
        if (AppUtils.isNetworkAvailable(MainActivity.this))
        {
            adView = new AdView(MainActivity.this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppUtils.admobBannerId);
            AdRequest adRequest = new AdRequest.Builder().build();
            adContainer.addView(adView);
            adView.loadAd(adRequest);
        }
    }

    void loadFacebookNativeAd() {
        if (AppUtils.isNetworkAvailable(MainActivity.this))
        {
            nativeBannerAd = new NativeBannerAd(MainActivity.this, AppUtils.facebookNativeBannerId);
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("fb", "Native ad is loaded and ready to be displayed!");
                    // Ignores callbacks whose ad is not the current instance, for example one
                    // replaced or cleared since loadAd was called.
                    if (nativeBannerAd == null || nativeBannerAd != ad) {
                        return;
                    }
                    // Inflate Native Ad into Container
                    View adView = NativeBannerAdView.render(MainActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_50);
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

    void loadAds() {

        // Both a connection and the global ads flag are needed. adNetwork must be exactly "admob"
        // or "facebook", and any other value loads nothing.
        if (!AppUtils.isNetworkAvailable(MainActivity.this)) return;

        if (!AppUtils.adsEnabled) return;

        if (AppUtils.adNetwork.equals("admob")) {
            // Ad setup failures are printed and swallowed so the menu still works without ads.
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

    @Override
    public void onResume() {
        super.onResume();
        // Only the AdMob view has pause and resume calls here, and the Facebook ad is handled only
        // in onDestroy.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        // Ads are paused before the superclass call, mirroring onResume where they resume after
        // it.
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
}
