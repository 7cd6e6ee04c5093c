/*
 * Turns each path in MyApplication's selected list into a 640 by 480 PNG frame in the cache's
 * frames folder, on the IntentService worker thread. Each photo is decoded with sampling, scaled
 * to fit inside the frame and centred on black, and frame numbers follow the list order. After
 * each frame the current progress listener gets the setup percentage, and once every frame exists,
 * CreateVideoService is started to encode them. The selection grid also uses decodeSampled for its
 * thumbnails.
 */
package com.telrovan.nodesyscongif.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.telrovan.nodesyscongif.MyApplication;
import com.telrovan.nodesyscongif.listener.VideoProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * First render step, off the main thread: one video frame per chosen photo, scaled to fit and
 * centred, written to the cache; then CreateVideoService encodes them.
 */
public class CreateImageService extends IntentService {

    /**
     * Frame size; CreateVideoService encodes the frames at the size they were written.
     */
    public static final int VIDEO_WIDTH = 640;
    public static final int VIDEO_HEIGHT = 480;

    public CreateImageService() {
        super("CreateImageService");
    }

    public static File getFrameDirectory(Context context) {
        return new File(context.getCacheDir(), "frames");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MyApplication application = MyApplication.getInstance();
        ArrayList<String> images = application.getSelectedImages();
        File frameDirectory = getFrameDirectory(this);
        frameDirectory.mkdirs();
        // Frames from an earlier render are deleted first, because CreateVideoService encodes
        // every file in this folder.
        for (File oldFrame : frameDirectory.listFiles()) {
            oldFrame.delete();
        }
        for (int i = 0; i < images.size(); i++) {
            Bitmap frame = createFrame(images.get(i));
            // The three-digit zero padding keeps name order equal to list order, so frame_010
            // sorts after frame_009 when CreateVideoService sorts the files.
            File frameFile = new File(frameDirectory, String.format(Locale.US, "frame_%03d.png", i));
            try (FileOutputStream out = new FileOutputStream(frameFile)) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // A frame that fails to write is logged and skipped; the loop still recycles it
                // and reports progress.
                Log.e("CreateImageService", "Frame not written: " + frameFile, e);
            }
            frame.recycle();
            VideoProgressListener listener = application.getVideoProgressListener();
            if (listener != null) {
                // The percentage of photos done: with 4 photos the calls report 25, 50, 75 and
                // 100.
                listener.onSetupProgress((i + 1) * 100f / images.size());
            }
        }
        // Started only after every frame is written, since the encoder reads the folder as it
        // stands.
        startService(new Intent(this, CreateVideoService.class));
    }

    /**
     * Decodes the photo at no less than about the given size, so a large photo is not decoded
     * whole.
     */
    public static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the dimensions into options and decodes no pixels.
        BitmapFactory.decodeFile(path, options);
        // The sample size is the smaller of the two size ratios, and at least 1. A 4000 by 3000
        // photo for 640 by 480 gives ratios of 6 and 6, so 6; the decoder may round that down to a
        // power of two, giving 1000 by 750. A photo smaller than the target gives 0, which is
        // raised to 1, so it is decoded whole.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap createFrame(String path) {
        Bitmap photo = decodeSampled(path, VIDEO_WIDTH, VIDEO_HEIGHT);
        Bitmap frame = Bitmap.createBitmap(VIDEO_WIDTH, VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        // The smaller ratio fits the whole photo inside the frame. A 750 by 1000 portrait gives
        // min(0.853, 0.48) = 0.48, so it is drawn at 360 by 480, from x 140 to x 500, with black
        // bars on either side.
        float scale = Math.min((float) VIDEO_WIDTH / photo.getWidth(), (float) VIDEO_HEIGHT / photo.getHeight());
        float width = photo.getWidth() * scale;
        float height = photo.getHeight() * scale;
        RectF target = new RectF((VIDEO_WIDTH - width) / 2, (VIDEO_HEIGHT - height) / 2,
                (VIDEO_WIDTH + width) / 2, (VIDEO_HEIGHT + height) / 2);
        canvas.drawBitmap(photo, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The decoded photo is freed at once; only the frame goes back to the caller, which
        // recycles it after writing.
        photo.recycle();
        return frame;
    }
}
