/*
 * Boots the app under Robolectric with native graphics and a 411dp by 891dp screen. TestServer is
 * started, SplashScreen is built, and the test waits for the intent it starts, which is then used
 * to build MainActivity. About three seconds of looper and wall time are let pass, and then the
 * visible texts are printed and the window is drawn to a PNG.
 */
package com.obvitor.storeapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvitor.storeapp.activities.MainActivity;
import com.obvitor.storeapp.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the stand-in shop server, then the app
 * as the Android host does (application, then the launcher SplashScreen, which opens the home screen),
 * prints what the home screen shows and writes a picture of it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.start();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it saw.
        TestServer.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // Moves both the main-looper clock and real time forward, so work finished on other
        // threads is posted and then run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
        View root = main.getWindow().getDecorView();
        print(root, "");
        // The measure specs match the bitmap's 1080 by 2340 size, so the whole window is laid out
        // and drawn into it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The same indent is passed down, so the output is a flat list of texts in tree
                // order.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
