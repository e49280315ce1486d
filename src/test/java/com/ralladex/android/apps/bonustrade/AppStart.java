/*
 * Launches the app through AppHost, lets it run for a set number of seconds, prints the texts the
 * screen shows and saves a PNG of the whole window. The steps run in a fixed order. The bitmap is
 * sized from the decor view and drawn after the run.
 */
package com.ralladex.android.apps.bonustrade;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host starts the app against the server stand-in, runs it for a
 * while, prints the texts on screen and writes a picture of the screen. Surefire's default run
 * leaves this class out; -Dtest=AppStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = AppHost.launch();
        // The run lasts the start.seconds system property, 20 seconds by default; the null
        // condition gives it nothing to stop on early.
        AppHost.runUntil(activity, Long.getLong("start.seconds", 20), null);
        View screen = activity.getWindow().getDecorView();
        System.out.println("On screen: " + AppHost.shownTexts(screen));
        // The native graphics mode makes the draw below produce real pixels, so the picture shows
        // what is on screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Set by the start.picture property, relative to the working directory when not absolute;
        // the quality of 100 does not matter for PNG, which is lossless.
        File file = new File(System.getProperty("start.picture", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
