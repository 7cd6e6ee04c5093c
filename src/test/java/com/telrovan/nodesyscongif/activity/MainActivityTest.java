/*
 * Checks the home screen: the storage prompt on open, the permission checks on Start and Album,
 * the share, rate, more-apps and privacy links with their no-app and offline fallbacks, the exit
 * confirmation, and the jump to the progress screen while a render service runs. Each tap is
 * judged by the next activity Robolectric recorded, where null means nothing was started.
 */
package com.telrovan.nodesyscongif.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.telrovan.nodesyscongif.AppTestBase;
import com.telrovan.nodesyscongif.MyApplication;
import com.telrovan.nodesyscongif.R;
import com.telrovan.nodesyscongif.service.CreateImageService;
import com.telrovan.nodesyscongif.utils.AppUtils;
import com.telrovan.nodesyscongif.utils.PermissionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class MainActivityTest extends AppTestBase {

    /**
     * Activity.requestPermissions starts an activity with this action, so a permission prompt
     * shows up as the next started intent.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    private MainActivity launch() {
        // Granting before setup lets the home screen load photos during creation instead of
        // prompting.
        grantStorage();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity consumes the recorded intent, so each tap is judged on its own.
     */
    private Intent tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openAsksForStorageAndLoadsPhotosNewestFirstOnlyOnceGranted() throws Exception {
        String older = addPhoto("old.png", 8, 8, Color.RED, 1000);
        String newer = addPhoto("new.png", 8, 8, Color.BLUE, 2000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PermissionHelper.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(((LinearLayout) activity.findViewById(R.id.linearAds)).getChildAt(0) instanceof AdView);

        // Both calls pass empty arrays, yet only the second fills the photo list, so the screen is
        // expected to check the real permission state again rather than read the result arrays.
        activity.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, new String[0], new int[0]);
        assertTrue(MyApplication.getInstance().getAllImages().isEmpty());

        grantStorage();
        activity.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, new String[0], new int[0]);
        // The photo added with 2000 is expected ahead of the one added with 1000.
        assertEquals(Arrays.asList(newer, older), MyApplication.getInstance().getAllImages());
    }

    @Test
    public void startAsksAgainWithoutPermissionElseOpensImageSelectionAsNewProject() throws Exception {
        String photo = addPhoto("photo.png", 8, 8, Color.RED, 1000);
        MainActivity activity = launch();
        assertEquals(Collections.singletonList(photo), MyApplication.getInstance().getAllImages());

        // Denying read storage alone must make Start prompt again.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(REQUEST_PERMISSIONS, tap(activity, R.id.linearStart).getAction());

        grantStorage();
        // Start must clear a leftover edit mode before opening the selection screen as a new
        // project.
        MyApplication.isEditMode = true;
        Intent next = tap(activity, R.id.linearStart);
        assertEquals(ImageSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(MyApplication.isEditMode);
    }

    @Test
    public void albumAsksAgainWithoutPermissionElseOpensTheAlbum() {
        MainActivity activity = launch();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Album checks write storage.
        assertEquals(REQUEST_PERMISSIONS, tap(activity, R.id.linearAlbum).getAction());

        grantStorage();
        assertEquals(VideoAlbumActivity.class.getName(), tap(activity, R.id.linearAlbum).getComponent().getClassName());
    }

    @Test
    public void shareSendsTheStoreLinkOrToastsWhenNoAppTakesIt() {
        MainActivity activity = launch();
        // With no app installed to take ACTION_SEND, no intent is recorded and a toast says why.
        assertNull(tap(activity, R.id.linearShare));
        assertEquals("There is no app availalbe for this task", ShadowToast.getTextOfLatestToast());

        installAppFor(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        Intent sent = tap(activity, R.id.linearShare);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text joins the app name directly to "Try it Now" and the store link, with no
        // separator between the first two.
        assertEquals("Photo to VideoTry it Now https://play.google.com/store/apps/details?id=com.telrovan.nodesyscongif",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateUsOpensTheStoreTheAppCameFromOrToastsWithoutMarketApp() {
        MainActivity activity = launch();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.telrovan.nodesyscongif"),
                tap(activity, R.id.linearRateUs).getData());

        // Setting another store as the installer package switches the link to that store's page.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.sec.android.app.samsungapps");
        assertEquals(Uri.parse("http://apps.samsung.com/appquery/appDetail.as?appId=com.telrovan.nodesyscongif"),
                tap(activity, R.id.linearRateUs).getData());

        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which leads to the market-missing toast.
        shadowOf(app).checkActivities(true);
        assertNull(tap(activity, R.id.linearRateUs));
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsOpensTheDeveloperPageOnlyOnlineAndWhenSomeAppTakesIt() {
        MainActivity activity = launch();
        Intent moreApps = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.moreAppsUrl));
        assertNull(tap(activity, R.id.linearMoreApps));
        assertEquals("There is no app availalbe for this task", ShadowToast.getTextOfLatestToast());

        installAppFor(moreApps);
        assertEquals(moreApps.getData(), tap(activity, R.id.linearMoreApps).getData());

        // Being offline must block the page even though an installed app could open it; the
        // privacy link below follows the same rule.
        goOffline();
        assertNull(tap(activity, R.id.linearMoreApps));
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyOpensThePageOnlyOnline() {
        MainActivity activity = launch();
        Intent page = tap(activity, R.id.textPrivacyPolicy);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https", page.getData().getScheme());

        goOffline();
        assertNull(tap(activity, R.id.textPrivacyPolicy));
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeLeavingTheApp() {
        MainActivity activity = launch();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The negative button dismisses the dialog and keeps the activity; the positive one
        // finishes it.
        dialog.findViewById(R.id.btnNegative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", ((TextView) dialog.findViewById(R.id.textDesc)).getText().toString());
        dialog.findViewById(R.id.btnPositive).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingWhileARenderRunsGoesToTheProgressScreen() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CreateImageService.class);
        // Listing CreateImageService as running must make opening home jump to the progress screen
        // and finish itself.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        MainActivity activity = launch();
        assertEquals(ProgressVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
