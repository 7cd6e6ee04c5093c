/*
 * Checks for and requests the read and write external storage permissions together, for one
 * activity.
 */
package com.telrovan.nodesyscongif.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The storage permission that reading the photos and writing the videos need.
 */
public class PermissionHelper {

    /**
     * Comes back in the activity's onRequestPermissionsResult, where it tells this request apart
     * from others.
     */
    public static final int REQUEST_CODE = 101;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isPermissionRequired() {
        // Returns true as soon as either permission is not granted, and false only when both are.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public void requestPermissions() {
        // The result arrives later, in the activity, not here.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
    }
}
