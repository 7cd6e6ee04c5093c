/*
 * Keeps the state that the screens and the background render services share, through the one
 * instance set in onCreate: the photo paths read from MediaStore, the photos chosen for a render,
 * and the callbacks and progress listener that the screen in front registers.
 * ImageSelectionActivity shows allImages and copies its picks into selectedImages before it starts
 * CreateImageService, which reads them on its worker thread. Both render services look up the
 * progress listener again at each step rather than holding on to it.
 */
package com.telrovan.nodesyscongif;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.telrovan.nodesyscongif.callback.SelectionCallback;
import com.telrovan.nodesyscongif.d.ShowCallback;
import com.telrovan.nodesyscongif.listener.VideoProgressListener;

import java.util.ArrayList;

/**
 * Holds what the screens and the render services share: the device's photos, the chosen ones, and
 * the callbacks and the progress listener of the screen in front.
 */
public class MyApplication extends Application {

    /** True while image selection edits an existing project rather than starting a new one. */
    public static boolean isEditMode = false;

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created, which
     * happens before any activity or service of the app runs.
     */
    private static MyApplication instance;

    /**
     * This same list object is given to ImageSelectionActivity's adapter, so when loadMedia clears
     * and refills it, the grid's contents change too.
     */
    private final ArrayList<String> allImages = new ArrayList<>();
    /**
     * ImageSelectionActivity fills this in tap order and CreateImageService reads it on its worker
     * thread; a path's index here becomes its frame number.
     */
    private final ArrayList<String> selectedImages = new ArrayList<>();
    private SelectionCallback selectionCallback;
    private ShowCallback showCallback;
    private VideoProgressListener videoProgressListener;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Reads the paths of the device's photos from MediaStore, newest first.
     */
    public void loadMedia() {
        // Cleared first so that a repeated call replaces the list rather than appending
        // duplicates.
        allImages.clear();
        try (Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                null,
                null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            // Column 0 is DATA, the only column in the projection, so each row adds one file path.
            while (cursor.moveToNext()) {
                allImages.add(cursor.getString(0));
            }
        }
    }

    public ArrayList<String> getAllImages() {
        return allImages;
    }

    public ArrayList<String> getSelectedImages() {
        return selectedImages;
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setShowCallback(ShowCallback showCallback) {
        this.showCallback = showCallback;
    }

    public VideoProgressListener getVideoProgressListener() {
        return videoProgressListener;
    }

    /**
     * The services read this again at each step, so a listener set here mid-render gets the
     * remaining updates, and setting null silences them.
     */
    public void setVideoProgressListener(VideoProgressListener videoProgressListener) {
        this.videoProgressListener = videoProgressListener;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the fully qualified class name with each running service the system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
