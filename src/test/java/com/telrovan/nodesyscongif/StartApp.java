/*
 * Launches whichever activity the manifest marks as launcher, then walks its view tree printing
 * visible texts and draws the decor view into a PNG. MediaStoreProvider is registered first so
 * that the screen's media queries have a provider to answer them. It runs under the Robolectric
 * runner as a single JUnit method and asserts nothing.
 */
package com.telrovan.nodesyscongif;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

/**
 * The start run, not a test: launches the manifest's launcher activity with the MediaStore
 * stand-in, prints the texts on screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MediaStoreProvider.register();
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launcher through the package manager keeps this run pointed at whatever
        // entry point the manifest declares.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("On screen (" + launcherClass.getSimpleName() + "):");
        printTexts(root);
        // After setup and idle the decor view has been measured, so its size sets the screenshot
        // size.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/start-screen.png");
        // The path is relative to the working directory, and FileOutputStream fails if no target
        // directory exists there.
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A depth-first walk in which a TextView, including subclasses such as Button, prints only
        // while it and all its ancestors are visible; views that are neither TextView nor
        // ViewGroup are skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
