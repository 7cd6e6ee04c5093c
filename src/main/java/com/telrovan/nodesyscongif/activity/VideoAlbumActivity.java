/*
 * Lists the videos that MediaStore holds under the app's own directory, lets the user open, share
 * or delete each one, and shows banner and interstitial ads from the network that AdConfig names.
 * onCreate builds the views and fills the list before creating the adapter, then starts the ad
 * loads. Opening a video may first show a loaded interstitial and start the share screen only when
 * that ad closes. The static AdConfig.interstitialAllowed flag is shared with other screens: it is
 * cleared after an interstitial is shown, and onCreate then skips one interstitial load and sets
 * it back to true.
 */
package com.telrovan.nodesyscongif.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.telrovan.nodesyscongif.MyApplication;
import com.telrovan.nodesyscongif.R;
import com.telrovan.nodesyscongif.b.VideoAlbumAdapter;
import com.telrovan.nodesyscongif.d.VideoItem;
import com.telrovan.nodesyscongif.i.AdConfig;
import com.telrovan.nodesyscongif.j.FileUtils;
import com.telrovan.nodesyscongif.view.EmptyRecyclerView;
import com.telrovan.nodesyscongif.view.SpacingItemDecoration;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class VideoAlbumActivity extends ExitAdActivity {

    private Toolbar toolbar;
    private EmptyRecyclerView recyclerView;
    private ArrayList<VideoItem> videos;
    VideoAlbumAdapter adapter;
    LinearLayout adContainer;
    AdView adView;
    NativeBannerAd nativeBannerAd;
    InterstitialAd facebookInterstitial;
    com.google.android.gms.ads.InterstitialAd admobInterstitial;
    /**
     * Set from whether the launching intent carries EXTRA_FROM_VIDEO; it changes what back
     * navigation does.
     */
    boolean launchedFromVideo = false;

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hasExtra checks only that the key is present, so any value, even false, counts as
        // launched from a video.
        launchedFromVideo = getIntent().hasExtra("EXTRA_FROM_VIDEO");
        setContentView(R.layout.activity_video_album);
        findViews();
        // setupActionBar also calls loadVideos, so it must run before setupRecyclerView, which
        // hands the videos list to the adapter.
        setupActionBar();
        setupRecyclerView();
        setupEmptyClick();
        adContainer = findViewById(R.id.linearAds);
        // The flag alternates: if an interstitial was just shown elsewhere, no new one is loaded
        // this time and the flag is re-armed, so the next creation loads one again.
        if (AdConfig.isAdsAvailable(this) && AdConfig.adsEnabled) {
            if (AdConfig.adNetwork.equals("admob")) {
                // Ad setup failures are printed and swallowed so the album still appears without
                // ads.
                try {
                    loadAdmobBanner();
                    if (AdConfig.interstitialAllowed) {
                        loadAdmobInterstitial();
                    } else {
                        AdConfig.interstitialAllowed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (AdConfig.adNetwork.equals("facebook")) {
                try {
                    loadFacebookNativeBanner();
                    if (AdConfig.interstitialAllowed) {
                        loadFacebookInterstitial();
                    } else {
                        AdConfig.interstitialAllowed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setupEmptyClick() {
        View empty = findViewById(R.id.list_empty);

        // Tapping the empty placeholder resets the shared edit-mode state and callback on
        // MyApplication before starting image selection.
        empty.setOnClickListener(v -> {
            MyApplication.isEditMode = false;
            MyApplication.getInstance().setShowCallback(null);
            Intent i = new Intent(this, ImageSelectionActivity.class);
            startActivity(i);
        });
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rvVideoAlbum);
    }

    /**
     * Fills videos from MediaStore, newest DATE_TAKEN first, keeping only rows whose file still
     * exists on disk so stale index entries for removed files are dropped.
     */
    private void loadVideos() {
        videos = new ArrayList<>();

        final String[] videoColumns = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DISPLAY_NAME
        };
        // only videos stored under the app's own directory
        String selection = MediaStore.Video.Media.DATA + " like ?";
        // The pattern has % on both sides, so any stored path that contains the app directory's
        // absolute path as a substring matches, including paths in subfolders below it.
        String[] selectionArgs = {"%" + FileUtils.APP_DIRECTORY.getAbsolutePath() + "%"};

        Cursor cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoColumns,
                selection,
                selectionArgs,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");

        // An empty result skips the loop and leaves videos as an empty list, which lets the
        // recycler show the empty view.
        if (cursor.moveToFirst()) {
            // Only four of the seven projected columns are read into each VideoItem.
            int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int titleColumn = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int timestampColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            do {
                VideoItem videoItem = new VideoItem();
                videoItem.duration = cursor.getLong(durationColumn);
                videoItem.path = cursor.getString(pathColumn);
                videoItem.title = cursor.getString(titleColumn);
                videoItem.dateTaken = cursor.getLong(timestampColumn);

                File file = new File(videoItem.path);
                if (file.exists()) {
                    videos.add(videoItem);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private void setupActionBar() {
        loadVideos();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void setupRecyclerView() {
        int itemPadding = getResources().getDimensionPixelSize(R.dimen._5sdp);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The same list_empty view that setupEmptyClick makes clickable is handed to the recycler
        // as its empty view.
        recyclerView.setEmptyView(findViewById(R.id.list_empty));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(itemPadding));
        // The adapter receives the same videos list that the delete action later removes entries
        // from.
        adapter = new VideoAlbumAdapter(this, videos, new VideoAlbumAdapter.VideoAdapterListener() {
            @Override
            public void onItemClick(int position) {
                openVideo(position);
            }

            @Override
            public void onItemMenuClick(View view, int position) {

                PopupMenu popup = new PopupMenu(VideoAlbumActivity.this, view);

                popup.getMenuInflater().inflate(R.menu.menu_video_local, popup.getMenu());

                // The listener is given the VideoItem rather than the position, so the index is
                // looked up again when a menu item is chosen.
                if (videos.size() > 0) {
                    popup.setOnMenuItemClickListener(new VideoMenuListener(videos.get(position)));
                    popup.show();
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * The AdView is added to adContainer before loadAd, so it takes its place in the layout as
     * soon as an ad arrives.
     */
    void loadAdmobBanner() {

        if (AdConfig.isAdsAvailable(this)) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AdConfig.bannerUnitId);
            AdRequest adRequestAdmob = new AdRequest.Builder().build();
            adContainer.addView(adView);
            adView.loadAd(adRequestAdmob);
        }
    }

    /**
     * Handles the share and delete actions of one row's popup menu for the VideoItem it was
     * created with.
     */
    private class VideoMenuListener implements PopupMenu.OnMenuItemClickListener {

        VideoItem video;

        VideoMenuListener(VideoItem video) {
            this.video = video;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The index is found at click time with indexOf, so it reflects any deletions made
            // since the menu was built.
            int position  = videos.indexOf(video);
            switch (item.getItemId()) {
                case R.id.action_share_native:
                    File file = new File(videos.get(position).path);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_SUBJECT, videos.get(position).title);
                    share.putExtra(Intent.EXTRA_TITLE, videos.get(position).title);
                    // FileProvider turns the file into a content URI under the authority read from
                    // resources; that authority has to match a provider declared in the manifest.
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(VideoAlbumActivity.this, getResources().getString(R.string.file_provider_authority), file));
                    startActivity(Intent.createChooser(share, "Share Video"));
                    return true;
                case R.id.action_delete:
                    // Builds a confirmation dialog from a custom layout and fills its ad slot
                    // through the inherited loadNativeAd.
                    final Dialog dialog = new Dialog(VideoAlbumActivity.this, R.style.UploadDialog);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_layout);
                    dialog.setCancelable(true);
                    dialog.show();

                    TextView textTitle = dialog.findViewById(R.id.textTitle);
                    TextView textDesc = dialog.findViewById(R.id.textDesc);
                    TextView btnNegative = dialog.findViewById(R.id.btnNegative);
                    TextView btnPositive = dialog.findViewById(R.id.btnPositive);
                    final LinearLayout adsLayout = dialog.findViewById(R.id.linearAdsBanner);

                    loadNativeAd(adsLayout, VideoAlbumActivity.this);

                    textTitle.setText(getResources().getString(R.string.delete_video_title));
                    textDesc.setText("Are you sure to delete " + videos.get(position).title + " ?");
                    btnPositive.setText(getResources().getString(R.string.delete));
                    btnNegative.setText(getResources().getString(R.string.cancel));
                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // remove returns the removed item, whose path gives the file to
                            // delete; the list entry goes first, then the adapter is told to
                            // remove the same position.
                            FileUtils.deleteFile(new File(videos.remove(position).path));
                            adapter.removeItem(position);
                        }
                    });

                    btnNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    return true;
                default:
            }
            // Returning false for other ids lets the menu handle items this listener does not
            // know.
            return false;
        }
    }

    /**
     * Requests a Facebook native banner and renders it into adContainer when it loads.
     */
    void loadFacebookNativeBanner() {
        if (AdConfig.isAdsAvailable(this)) {
            nativeBannerAd = new NativeBannerAd(this, AdConfig.nativeBannerId);
            NativeAdListener nativeAdListener = new NativeAdListener() {

                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                    Log.e("fb", "Native ad finished downloading all assets.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                    Log.e("fb", "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    Log.d("fb", "Native ad is loaded and ready to be displayed!");

                    // Ignores a load callback for any ad object other than the current
                    // nativeBannerAd, for example one replaced in the meantime.
                    if (nativeBannerAd == null || nativeBannerAd != ad) {
                        return;
                    }
                    // Inflate Native Banner Ad into Container
                    View adView = NativeBannerAdView.render(VideoAlbumActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);
                    adContainer.addView(adView);

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                    Log.d("fb", "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                    Log.d("fb", "Native ad impression logged!");
                }
            };
            nativeBannerAd.setAdListener(nativeAdListener);
            // Request an ad
            nativeBannerAd.loadAd();
        }
    }

    /**
     * The interstitial is loaded without a listener; openVideo attaches one only when it shows the
     * ad.
     */
    void loadFacebookInterstitial() {
        facebookInterstitial = new InterstitialAd(this, AdConfig.facebookInterstitialId);
        facebookInterstitial.loadAd();
    }


    void loadAdmobInterstitial() {
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitial.setAdUnitId(AdConfig.interstitialUnitId);
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        admobInterstitial.loadAd(interstitialRequest);
    }

    /**
     * Opens VideoShareActivity with the chosen video's path in EXTRA_TEXT, first showing a loaded
     * interstitial of the configured network when one is ready.
     */
    void openVideo(int position) {
            try {
                final Intent intent = new Intent(this, VideoShareActivity.class);
                // NEW_TASK with CLEAR_TOP removes any activities above an existing instance of the
                // target in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Intent.EXTRA_TEXT, videos.get(position).path);

                if (AdConfig.isAdsAvailable(this) && AdConfig.adsEnabled) {
                    if (AdConfig.adNetwork.equals("admob")) {
                        if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                            // The listener is attached after show(), and the share screen starts
                            // only from onAdClosed, so the video opens after the user dismisses
                            // the ad.
                            admobInterstitial.show();
                            // Clearing the flag makes the next onCreate that reads it skip loading
                            // an interstitial once.
                            AdConfig.interstitialAllowed = false;
                            admobInterstitial.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    // A load failure only calls super, so it does not open the
                                    // video by itself.
                                    super.onAdFailedToLoad(i);
                                }
                            });
                        }
                        else startActivity(intent);
                    } else if (AdConfig.adNetwork.equals("facebook")) {
                        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                            facebookInterstitial.show();
                            AdConfig.interstitialAllowed = false;
                            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                }

                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    // For Facebook the dismiss callback plays the role of AdMob's
                                    // onAdClosed.
                                    startActivity(intent);
                                }
                            });
                        }
                        else startActivity(intent);
                    }
                    else startActivity(intent);
                } else startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen as usual; when launched from a video, MainActivity is then
        // started in a fresh task so back does not return to the video screens.
        super.onBackPressed();
        if (launchedFromVideo) {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow goes through onBackPressed, so it gets the same MainActivity
        // redirect.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused with the activity so it does not keep refreshing while
        // the screen is hidden.
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause, while the activity is still in its resumed
        // state.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Each ad object that was created is destroyed before super.onDestroy to release its
        // resources; the AdMob interstitial has no destroy call here.
        if (adView != null) {
            adView.destroy();
        }
        if (nativeBannerAd != null)
            nativeBannerAd.destroy();
        if (facebookInterstitial != null)
            facebookInterstitial.destroy();
        super.onDestroy();
    }

}
