/*
 * Drives the flow from picking photos to a playable, shareable video, first checking each stage
 * alone and then running the stages in sequence. Screens are built with Robolectric, and the main
 * looper is drained so that posted work lands before the asserts. Robolectric only records the
 * services the app starts, so run() creates and starts them by hand. The render services report
 * through the VideoProgressListener held by MyApplication; either RecordingListener or the
 * progress screen fills that slot. waitFor polls until background rendering shows its effect.
 */
package com.telrovan.nodesyscongif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrovan.nodesyscongif.activity.ImageSelectionActivity;
import com.telrovan.nodesyscongif.activity.MainActivity;
import com.telrovan.nodesyscongif.activity.ProgressVideoActivity;
import com.telrovan.nodesyscongif.activity.VideoAlbumActivity;
import com.telrovan.nodesyscongif.activity.VideoShareActivity;
import com.telrovan.nodesyscongif.j.FileUtils;
import com.telrovan.nodesyscongif.listener.VideoProgressListener;
import com.telrovan.nodesyscongif.service.CreateImageService;
import com.telrovan.nodesyscongif.service.CreateVideoService;
import com.telrovan.nodesyscongif.view.FreshDownloadView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Image selection, the two render services, the progress screen and the share screen, each alone
 * and then joined as the app joins them.
 */
public class NewProjectToVideoTest extends AppTestBase {

    /** What the render services report, in order. */
    private static class RecordingListener implements VideoProgressListener {
        /**
         * Progress calls are logged as "setup N" or "create N" in arrival order, so one list
         * comparison checks the whole sequence; path stays null until the video is ready, and
         * waitFor uses it as the finish signal.
         */
        final List<String> events = new ArrayList<>();
        String path;

        public void onSetupProgress(float progress) {
            events.add("setup " + progress);
        }

        public void onCreateProgress(float progress) {
            events.add("create " + progress);
        }

        public void onVideoPathReady(String path) {
            this.path = path;
        }
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main looper then
     * runs whatever those callbacks posted, so views are filled before the caller looks. A null
     * intent makes Robolectric use its default launch intent.
     */
    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the service that the app started, as the OS would. */
    private void run(Intent started) throws Exception {
        // The component's class name picks the service class, so this works for whichever service
        // the app asked for; create() runs onCreate, and startCommand(0, 1) delivers the intent
        // with no flags and start id 1, synchronously on the test thread.
        Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                .create().startCommand(0, 1);
    }

    private void tapPhoto(RecyclerView grid, int position) {
        // getChildAt uses the laid-out child index, which equals the adapter position only while
        // the grid is unscrolled and the tapped item is on screen.
        grid.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean startsWithFtypBox(File video) throws Exception {
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(video)) {
            // An MP4 file opens with a box whose 4-byte size comes before the 4-byte type "ftyp",
            // so bytes 4 to 7 must spell it; a read of fewer than 8 bytes counts as not an MP4.
            return in.read(head) == 8 && new String(head, 4, 4, "US-ASCII").equals("ftyp");
        }
    }

    @Test
    public void selectionTogglesPhotosAndDoneRendersOnlyChosenOnes() throws Exception {
        addPhoto("first.png", 40, 30, Color.RED, 2000);
        String second = addPhoto("second.png", 40, 30, Color.GREEN, 1000);
        MyApplication.getInstance().loadMedia();
        ImageSelectionActivity selection = open(ImageSelectionActivity.class, null);
        RecyclerView grid = selection.findViewById(R.id.rvImages);

        // Done with nothing chosen must toast and start no service.
        selection.findViewById(R.id.linearDone).performClick();
        assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // The taps turn the first photo on, the second on, then the first off, so only the second
        // stays chosen; the test expects grid position 0 to hold first.png (added with 2000) and
        // position 1 to hold second.png (added with 1000).
        tapPhoto(grid, 0);
        tapPhoto(grid, 1);
        tapPhoto(grid, 0);
        // The accent background marks a chosen cell.
        assertEquals(selection.getResources().getColor(R.color.colorAccent),
                ((ColorDrawable) grid.getChildAt(1).getBackground()).getColor());
        selection.findViewById(R.id.linearDone).performClick();
        // Done stores exactly the chosen paths in MyApplication, then starts CreateImageService
        // and opens the progress screen.
        assertEquals(Arrays.asList(second), MyApplication.getInstance().getSelectedImages());
        assertEquals(CreateImageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ProgressVideoActivity.class.getName(),
                shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imageServiceWritesOneCentredFramePerPhotoThenStartsTheVideoService() throws Exception {
        String wide = addPhoto("wide.png", 200, 50, Color.RED, 1);
        String tall = addPhoto("tall.png", 50, 200, Color.BLUE, 2);
        MyApplication.getInstance().getSelectedImages().addAll(Arrays.asList(wide, tall));
        RecordingListener listener = new RecordingListener();
        MyApplication.getInstance().setVideoProgressListener(listener);

        // The image service works in the background and, when finished, asks for
        // CreateVideoService; peeking rather than getting leaves that request queued for the
        // assertion below.
        run(new Intent(app, CreateImageService.class));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(CreateVideoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Progress is reported once per photo as a percentage of the list: 1 of 2 gives 50.0, 2 of
        // 2 gives 100.0.
        assertEquals(Arrays.asList("setup 50.0", "setup 100.0"), listener.events);

        File[] frames = CreateImageService.getFrameDirectory(app).listFiles();
        // Files sort by path, so frames come back in name order; the test expects the wide photo's
        // frame first because it was selected first.
        Arrays.sort(frames);
        assertEquals(2, frames.length);
        Bitmap wideFrame = BitmapFactory.decodeFile(frames[0].getPath());
        Bitmap tallFrame = BitmapFactory.decodeFile(frames[1].getPath());
        // Every frame is expected at 640 by 480, whatever the photo's shape, with the photo scaled
        // to fit and centred on black. Wide 200×50 scales by 3.2 to 640×160 and fills rows 160 to
        // 319, so row 240 is red edge to edge while row 2 is black.
        assertEquals(640, wideFrame.getWidth());
        assertEquals(480, wideFrame.getHeight());
        assertEquals(Color.RED, wideFrame.getPixel(320, 240));
        assertEquals(Color.RED, wideFrame.getPixel(2, 240));
        assertEquals(Color.BLACK, wideFrame.getPixel(320, 2));
        // Tall 50×200 scales by 2.4 to 120×480 and fills columns 260 to 379, so column 320 is blue
        // even in the top row while column 2 is black.
        assertEquals(Color.BLUE, tallFrame.getPixel(320, 2));
        assertEquals(Color.BLACK, tallFrame.getPixel(2, 240));
    }

    @Test
    public void videoServiceEncodesTheFramesIntoAnMp4ListedInMediaStore() throws Exception {
        // The frames are written straight into the image service's directory as frame_000 and
        // frame_001, so name order is play order and the video service can run without the image
        // stage.
        File frameDirectory = CreateImageService.getFrameDirectory(app);
        frameDirectory.mkdirs();
        for (int i = 0; i < 2; i++) {
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(new File(frameDirectory, "frame_00" + i + ".png"))) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        RecordingListener listener = new RecordingListener();
        MyApplication.getInstance().setVideoProgressListener(listener);

        run(new Intent(app, CreateVideoService.class));
        // The video service encodes in the background, and the listener's path is the signal that
        // it has finished.
        waitFor(() -> listener.path != null);
        File video = new File(listener.path);
        // The video must land directly in FileUtils.APP_DIRECTORY; moveToFirst checks that
        // MediaStore holds a row at all, whose path, 4000 duration and MP4 MIME type are then
        // compared.
        assertEquals(FileUtils.APP_DIRECTORY, video.getParentFile());
        assertTrue(startsWithFtypBox(video));
        // Encoding progress also counts frames: 50.0 after the first of two and 100.0 after the
        // second.
        assertEquals(Arrays.asList("create 50.0", "create 100.0"), listener.events);
        try (Cursor row = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.MIME_TYPE},
                null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(listener.path, row.getString(0));
            assertEquals(4000, row.getLong(1));
            assertEquals("video/mp4", row.getString(2));
        }
    }

    @Test
    public void progressScreenShowsSetupThenCreateProgressAndIgnoresBack() {
        ProgressVideoActivity progress = open(ProgressVideoActivity.class, null);
        // Opening the progress screen installs its own listener in MyApplication, so calling it
        // here acts as the services reporting.
        VideoProgressListener listener = MyApplication.getInstance().getVideoProgressListener();
        TextView text = progress.findViewById(R.id.tvProgress);
        FreshDownloadView view = progress.findViewById(R.id.freshDownloadView);

        listener.onSetupProgress(50);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected numbers fit setup filling the first quarter of the bar and creation the
        // remaining three quarters, truncated to whole percent: 50 × 0.25 = 12.5 gives 12, and 25
        // + 50 × 0.75 = 62.5 gives 62.
        assertEquals("Video setup 12%", text.getText().toString());
        assertEquals(12, view.getProgress());

        listener.onCreateProgress(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Create a video 62%", text.getText().toString());
        assertEquals(62, view.getProgress());

        // Back is swallowed while rendering, so it must not finish the progress screen.
        progress.onBackPressed();
        assertFalse(progress.isFinishing());
    }

    @Test
    public void progressScreenOpensTheShareScreenWithThePath() {
        ProgressVideoActivity progress = open(ProgressVideoActivity.class, null);
        MyApplication.getInstance().getVideoProgressListener().onVideoPathReady("/videos/a.mp4");
        // A ready path starts the share screen with that path as EXTRA_TEXT and finishes the
        // progress screen.
        Intent next = shadowOf(progress).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/videos/a.mp4", next.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(progress.isFinishing());
    }

    @Test
    public void progressScreenFinishesWhenLeftMidRender() {
        // With no render service listed as running, stopping the screen leaves it alive.
        ActivityController<ProgressVideoActivity> controller = Robolectric.buildActivity(ProgressVideoActivity.class).setup();
        controller.pause().stop();
        assertFalse(controller.get().isFinishing());

        // Listing CreateVideoService as running through the shadow ActivityManager must make
        // stopping a fresh progress screen finish it and set the application's listener to null.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CreateVideoService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        controller = Robolectric.buildActivity(ProgressVideoActivity.class).setup().pause().stop();
        assertTrue(controller.get().isFinishing());
        assertNull(MyApplication.getInstance().getVideoProgressListener());
    }

    @Test
    public void shareScreenPlaysTheVideoSharesItAndBackOpensTheAlbum() throws Exception {
        File video = addVideo("clip", 1000, true);
        VideoShareActivity share = open(VideoShareActivity.class,
                new Intent(app, VideoShareActivity.class).putExtra(Intent.EXTRA_TEXT, video.getAbsolutePath()));
        VideoView player = share.findViewById(R.id.videoView);
        // The share screen must load the path from EXTRA_TEXT into its VideoView and start
        // playback at once.
        assertEquals(video.getAbsolutePath(), shadowOf(player).getVideoPath());
        assertTrue(player.isPlaying());

        share.findViewById(R.id.linearShare).performClick();
        // Share starts a chooser whose EXTRA_INTENT wraps the real send intent, and the video goes
        // out as a FileProvider content URI rather than as a file path.
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", sent.getType());
        assertEquals(Uri.parse("content://com.telrovan.nodesyscongif.fileprovider/videos/clip.mp4"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Back opens the album flagged with EXTRA_FROM_VIDEO, which decides where the album's own
        // navigation leads, and finishes the share screen.
        share.onBackPressed();
        Intent album = shadowOf(share).getNextStartedActivity();
        assertEquals(VideoAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertTrue(album.hasExtra("EXTRA_FROM_VIDEO"));
        assertTrue(share.isFinishing());
    }

    @Test
    public void startToAFinishedVideoThatPlaysAndShowsInTheAlbum() throws Exception {
        addPhoto("one.png", 300, 200, Color.RED, 1);
        addPhoto("two.png", 200, 300, Color.GREEN, 2);
        // Storage is granted before the home screen opens, so the photos the grid will show get
        // loaded.
        grantStorage();
        MainActivity home = open(MainActivity.class, null);
        home.findViewById(R.id.linearStart).performClick();
        // Each screen is opened from the intent the previous one started, so extras pass through
        // exactly as the app set them.
        ImageSelectionActivity selection = open(ImageSelectionActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView grid = selection.findViewById(R.id.rvImages);
        tapPhoto(grid, 0);
        tapPhoto(grid, 1);
        selection.findViewById(R.id.linearDone).performClick();
        ProgressVideoActivity progress = open(ProgressVideoActivity.class, shadowOf(selection).getNextStartedActivity());

        // The first queued service is CreateImageService, started by Done; once it has queued
        // CreateVideoService, that one runs too, and the progress screen finishing shows that the
        // path was delivered.
        run(shadowOf(app).getNextStartedService());
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        run(shadowOf(app).getNextStartedService());
        waitFor(progress::isFinishing);
        Intent shareIntent = shadowOf(progress).getNextStartedActivity();
        File video = new File(shareIntent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(startsWithFtypBox(video));
        // The last progress shown before the hand-off is the full 100%.
        assertEquals("Create a video 100%", ((TextView) progress.findViewById(R.id.tvProgress)).getText().toString());

        VideoShareActivity share = open(VideoShareActivity.class, shareIntent);
        assertTrue(((VideoView) share.findViewById(R.id.videoView)).isPlaying());
        VideoAlbumActivity album = open(VideoAlbumActivity.class, null);
        RecyclerView list = album.findViewById(R.id.rvVideoAlbum);
        // The new video is the album's only entry, and tapping it opens the share screen with the
        // same path.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        assertEquals(video.getPath(), shadowOf(album).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
