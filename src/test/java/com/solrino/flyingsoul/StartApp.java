/*
 * Launches the activity the manifest names for the launcher, waits 1.5 seconds of wall-clock time,
 * then draws its window over white into a bitmap and writes it as a PNG; await comes from
 * AppTestBase.
 */
package com.solrino.flyingsoul;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README), not part of the test run: with the service stand-in up, starts the app as a
 * phone's launcher would and saves its first screen to target/screenshots/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no launcher activity in the manifest this is null and the next line throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so the window is laid out
        // before capture.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        final long shown = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > shown);

        View decor = activity.getWindow().getDecorView();
        // The qualifiers give a 360x640 dp screen at 2 px per dp, so a full-screen decor view is
        // 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // False from compress fails the test; PNG ignores the quality value of 100.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Started " + launcher.getComponent().getClassName() + "; screen saved to " + file.getAbsolutePath());
    }
}
