/*
 * Launches the app through its launcher intent and saves the first screen as a PNG; it asserts
 * nothing. NATIVE graphics mode is what lets root.draw put real pixels into the bitmap.
 */
package com.HBiSoft.ProGolf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would, under Robolectric: `mvn test -Dtest=StartApp`, with the stand-in
 * server of its web hosts running (AppHost). It writes a screenshot of the first screen to
 * target/screenshots/start.png. Surefire's default patterns skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        // The intent resolves to whichever activity the manifest declares as launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Settles for 5000, longer than the other tests' 1500, before drawing.
        AppHost.settle(5000);

        View root = activity.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view; createBitmap throws if either size is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + launcher.getName() + "; screenshot: " + out.getAbsolutePath());
    }
}
