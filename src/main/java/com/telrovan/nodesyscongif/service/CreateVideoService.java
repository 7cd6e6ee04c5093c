/*
 * Reads the frame PNGs that CreateImageService left in the cache, in name order, and encodes them
 * with jcodec into an MP4 in FileUtils.APP_DIRECTORY, named from the current time. Each frame is
 * repeated so that it stays on screen for SECONDS_PER_IMAGE, and the encode progress goes to the
 * current listener after each frame. Once encoding finishes, the video is inserted into
 * MediaStore's videos with its title, date and length, and its path is delivered to the listener
 * on the main thread.
 */
package com.telrovan.nodesyscongif.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.telrovan.nodesyscongif.MyApplication;
import com.telrovan.nodesyscongif.j.FileUtils;
import com.telrovan.nodesyscongif.listener.VideoProgressListener;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * Second render step, off the main thread: encodes the frames of CreateImageService into an MP4
 * in the app's folder, each held for a few seconds, and adds it to MediaStore's videos.
 */
public class CreateVideoService extends IntentService {

    /**
     * Two frames per second of video; with SECONDS_PER_IMAGE at 2, each photo is written 4 times.
     */
    private static final int FRAME_RATE = 2;
    private static final int SECONDS_PER_IMAGE = 2;

    public CreateVideoService() {
        super("CreateVideoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MyApplication application = MyApplication.getInstance();
        File[] frames = CreateImageService.getFrameDirectory(this).listFiles();
        // listFiles returns files in no defined order; sorting by path restores frame order
        // because the names are zero-padded.
        Arrays.sort(frames);
        FileUtils.APP_DIRECTORY.mkdirs();
        // One timestamp feeds both the file name and DATE_TAKEN, so the two agree.
        long dateTaken = System.currentTimeMillis();
        // Locale.US keeps the digits ASCII whatever the device language is.
        String title = "Video_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(dateTaken);
        File video = new File(FileUtils.APP_DIRECTORY, title + ".mp4");
        try {
            SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(video, FRAME_RATE);
            for (int i = 0; i < frames.length; i++) {
                Picture picture = toPicture(BitmapFactory.decodeFile(frames[i].getPath()));
                // FRAME_RATE times SECONDS_PER_IMAGE gives 4 copies, which at 2 fps hold each
                // photo on screen for 2 seconds.
                for (int j = 0; j < FRAME_RATE * SECONDS_PER_IMAGE; j++) {
                    encoder.encodeNativeFrame(picture);
                }
                VideoProgressListener listener = application.getVideoProgressListener();
                if (listener != null) {
                    listener.onCreateProgress((i + 1) * 100f / frames.length);
                }
            }
            // finish completes the MP4 after the last frame; the file is listed in MediaStore only
            // once this has returned.
            encoder.finish();
        } catch (IOException e) {
            Log.e("CreateVideoService", "Video not encoded: " + video, e);
            // On failure nothing is added to MediaStore and the listener never receives a path.
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        // The length in milliseconds comes from the same constants as the encoding: 3 frames give
        // 3 × 2 × 1000 = 6000.
        values.put(MediaStore.Video.Media.DURATION, frames.length * SECONDS_PER_IMAGE * 1000L);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        // The listener opens the next screen with the path, which only the main thread may do.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The listener is read when the posted code runs, so the path reaches whichever screen
            // is registered at that moment.
            VideoProgressListener listener = application.getVideoProgressListener();
            if (listener != null) {
                listener.onVideoPathReady(video.getAbsolutePath());
            }
        });
    }

    /**
     * The bitmap as jcodec's RGB picture, whose samples run from -128 to 127.
     */
    private static Picture toPicture(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels with a stride of width fills this array row after row, one packed ARGB int per
        // pixel.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        // Plane 0 of an RGB picture holds interleaved R, G and B bytes, three per pixel, so pixel
        // i starts at index 3 × i.
        byte[] data = picture.getPlaneData(0);
        for (int i = 0; i < pixels.length; i++) {
            // Shifts 0..255 into jcodec's signed range, so 255 becomes 127 and 0 becomes -128; the
            // alpha channel is dropped.
            data[3 * i] = (byte) (Color.red(pixels[i]) - 128);
            data[3 * i + 1] = (byte) (Color.green(pixels[i]) - 128);
            data[3 * i + 2] = (byte) (Color.blue(pixels[i]) - 128);
        }
        return picture;
    }
}
