package com.telrovan.nodesyscongif.j;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The app's video folder on external storage: the render writes here and the album lists it.
     */
    public static final File APP_DIRECTORY = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "PhotoToVideo");

    public static boolean deleteFile(File file) {
        return file.delete();
    }
}
