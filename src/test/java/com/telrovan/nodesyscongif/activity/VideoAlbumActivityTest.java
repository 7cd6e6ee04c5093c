/*
 * Checks the album of rendered videos: rows newest first, with rows whose file is gone left out,
 * the empty view, opening a row, the row menu's share and delete, and where back leads. open()
 * grants storage and drains the main looper so the list is filled before the asserts. Rows are
 * read by child index, which matches adapter position while the list is unscrolled.
 */
package com.telrovan.nodesyscongif.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.telrovan.nodesyscongif.AppTestBase;
import com.telrovan.nodesyscongif.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import mediastore.MediaStoreProvider;

public class VideoAlbumActivityTest extends AppTestBase {

    /**
     * A null intent gives the default launch intent, so EXTRA_FROM_VIDEO is absent.
     */
    private VideoAlbumActivity open(Intent intent) {
        grantStorage();
        VideoAlbumActivity album = Robolectric.buildActivity(VideoAlbumActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return album;
    }

    private RecyclerView list(VideoAlbumActivity album) {
        return album.findViewById(R.id.rvVideoAlbum);
    }

    private String title(VideoAlbumActivity album, int row) {
        return ((TextView) list(album).getChildAt(row).findViewById(R.id.textTitle)).getText().toString();
    }

    /** Taps Share or Delete in the menu of a row. */
    private void menu(VideoAlbumActivity album, int row, int item) {
        list(album).getChildAt(row).findViewById(R.id.btnMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, item, 0);
    }

    @Test
    public void listsTheAppsVideosNewestFirstSkippingRowsWithoutFile() throws Exception {
        addVideo("old", 1000, true);
        // "gone" has the largest value and would lead the list if kept; the only row added with
        // false is expected to be dropped, leaving two.
        addVideo("gone", 4000, false);
        addVideo("new", 3000, true);
        VideoAlbumActivity album = open(null);
        assertEquals(2, list(album).getAdapter().getItemCount());
        assertEquals("new", title(album, 0));
        assertEquals("old", title(album, 1));
        assertEquals(View.GONE, album.findViewById(R.id.list_empty).getVisibility());
        // The activity must close the MediaStore cursor it queried.
        assertTrue(MediaStoreProvider.lastCursor.isClosed());
    }

    @Test
    public void emptyViewShowsAndStartsANewProject() {
        VideoAlbumActivity album = open(null);
        View empty = album.findViewById(R.id.list_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Tapping the empty view starts a new project at the selection screen.
        empty.performClick();
        assertEquals(ImageSelectionActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnAVideoOpensTheShareScreenWithItsPath() throws Exception {
        File video = addVideo("clip", 1000, true);
        VideoAlbumActivity album = open(null);
        list(album).getChildAt(0).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), next.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuShareSendsTheVideoThroughTheFileProvider() throws Exception {
        addVideo("clip", 1000, true);
        VideoAlbumActivity album = open(null);
        menu(album, 0, 0);
        Intent chooser = shadowOf(album).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("video/*", share.getType());
        // This is the same FileProvider URI the share screen sends.
        assertEquals(Uri.parse("content://com.telrovan.nodesyscongif.fileprovider/videos/clip.mp4"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void menuDeleteAsksThenRemovesOnlyThatVideo() throws Exception {
        File first = addVideo("first", 3000, true);
        File second = addVideo("second", 2000, true);
        File third = addVideo("third", 1000, true);
        VideoAlbumActivity album = open(null);

        // Row 1 holds "second", which sits between 3000 and 1000, and the dialog names the video
        // by its title.
        menu(album, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete second ?", ((TextView) dialog.findViewById(R.id.textDesc)).getText().toString());
        // Cancel must leave both the file and the list untouched.
        dialog.findViewById(R.id.btnNegative).performClick();
        assertTrue(second.exists());
        assertEquals(3, list(album).getAdapter().getItemCount());

        menu(album, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // Idling lets the deletion's list update run before the checks; afterwards "third" moves
        // up into row 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.exists());
        assertTrue(first.exists() && third.exists());
        assertEquals(2, list(album).getAdapter().getItemCount());
        assertEquals("third", title(album, 1));
    }

    @Test
    public void backGoesToAFreshHomeOnlyWhenOpenedFromTheShareScreen() {
        VideoAlbumActivity album = open(null);
        // Opened normally, back just finishes without starting anything.
        album.onBackPressed();
        assertTrue(album.isFinishing());
        assertNull(shadowOf(album).getNextStartedActivity());

        album = open(new Intent(app, VideoAlbumActivity.class).putExtra("EXTRA_FROM_VIDEO", true));
        Toolbar toolbar = album.findViewById(R.id.toolbar);
        // The toolbar's up arrow is its ImageButton child, clicked here to trigger navigation.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        Intent home = shadowOf(album).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly these two, opening home as a new task with the old one
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertTrue(album.isFinishing());
    }
}
