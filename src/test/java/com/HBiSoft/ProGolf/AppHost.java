package com.HBiSoft.ProGolf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.HBiSoft.ProGolf.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * What a device does around the app and Robolectric doesn't: the stand-in server of its web hosts
 * runs, and the content providers of the manifest (Picasso's among them) are created at start.
 */
public final class AppHost {
    private AppHost() {
    }

    public static void start() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            resolver.acquireContentProviderClient(provider.authority).close();
        }
    }

    /**
     * Lets background work (AsyncTasks, downloads, ffmpeg) and what it posts to the main thread
     * run, for about the given real time.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }
}
