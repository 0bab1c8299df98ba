/*
 * Runs ExampleActivity headless and checks that the ad comes on screen. main starts the ad server,
 * runs this class through JUnit so the Robolectric runner supplies the Android classes, and stops
 * the server. It then exits with 0 on success and 1 on failure. The single test starts the
 * activity and idles the main looper until a second window appears or 20 seconds pass. It then
 * renders every window to a PNG.
 */
package com.mironor.yuedu.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.stubs.StubAdServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

/**
 * The example's start (not a test): starts the stand-in ad server, runs ExampleActivity under
 * Robolectric, which plays the device, until the ad is on screen, and writes a PNG of each window
 * into target/example/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

    public static void main(String[] args) {
        // The port comes from the server address, so an address with port 18080 gives 18080; start
        // may give null, which the check below handles.
        StubAdServer server = StubAdServer.start(URI.create(Constants.SERVER).getPort(),
                StubAdServer.defaultDataDir());
        Result result = new JUnitCore().run(ExampleStart.class);
        if (server != null) {
            server.stop();
        }
        System.out.println(result.wasSuccessful() ? "example: done" : "example: failed " + result.getFailures());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Reports external storage as mounted, so code that checks the storage state before
        // writing files goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(ExampleActivity.class).setup();
        long end = System.currentTimeMillis() + 20000;
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Two roots mean the activity window plus the ad window. Each pass runs what was posted to
        // the main looper, then sleeps so background work can move on.
        while (windows.getViewRootNames().length < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        File dir = new File("target/example");
        dir.mkdirs();
        String[] names = windows.getViewRootNames();
        for (int i = 0; i < names.length; i++) {
            View root = windows.getRootView(names[i]);
            File png = new File(dir, "window-" + i + ".png");
            // A window that has not been laid out has width or height 0, which createBitmap
            // refuses, so each side is at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("example: window " + names[i] + " " + root.getWidth() + "x" + root.getHeight()
                    + " -> " + png.getPath());
        }
        // The check comes after the images are written, so a failed run still leaves PNGs of what
        // was on screen.
        if (names.length < 2) {
            throw new AssertionError("the ad did not come on screen");
        }
    }
}
