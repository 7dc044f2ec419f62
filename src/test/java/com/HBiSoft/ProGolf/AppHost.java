/*
 * Static helpers that tests call to set up what surrounds the app before they build any activity,
 * and to let asynchronous work finish afterwards. start runs StandInServer, then opens a client to
 * every content provider the package declares, so that each provider gets created. settle
 * alternates between advancing the paused main looper and sleeping in real time, until a
 * wall-clock deadline passes. SystemBroadcasts is a shadow of the context implementation: it turns
 * plain receiver registrations whose actions are all in its list into exported ones.
 */
package com.HBiSoft.ProGolf;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.HBiSoft.ProGolf.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * What a device does around the app and Robolectric doesn't: the stand-in server of its web hosts
 * runs, the content providers of the manifest (Picasso's among them) are created at start, and a
 * receiver of system broadcasts alone needs no export flag (SystemBroadcasts).
 */
public final class AppHost {
    /**
     * Only static members are used, so no instance is made.
     */
    private AppHost() {
    }

    public static void start() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // Without GET_PROVIDERS the providers array of the returned PackageInfo is not filled in.
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            // Acquiring a client makes the resolver create the provider. The client is closed at
            // once because only that creation is wanted.
            resolver.acquireContentProviderClient(provider.authority).close();
        }
    }

    /**
     * Lets background work (AsyncTasks, downloads, ffmpeg) and what it posts to the main thread
     * run, for about the given real time.
     */
    public static void settle(long millis) throws InterruptedException {
        // The deadline is wall-clock time because background threads run in real time while the
        // looper's clock is virtual. The do-while runs at least one pass, even for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            // Each pass moves the main looper's clock 100 ms ahead, running what background
            // threads posted and delayed tasks now due. The 50 ms sleep gives those threads real
            // time to progress, so a 1500 ms call makes at most about 30 passes.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * A device lets a receiver that takes only protected system broadcasts (Picasso's network and
     * airplane-mode receiver) register with no export flag; Robolectric's check of the flags
     * (robolectric.validateReceiverExportFlags) knows no system broadcasts. Set in
     * robolectric.properties.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class SystemBroadcasts extends ShadowContextImpl {
        /**
         * Any action outside this list sends the registration down the normal, unchanged path.
         */
        private static final List<String> PROTECTED =
                Arrays.asList(ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_AIRPLANE_MODE_CHANGED);

        @Implementation
        @Override
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            // Registration becomes exported only when every action in the filter is in PROTECTED;
            // the first other action returns the normal registration. A filter with no actions
            // skips the loop and is exported too.
            for (int i = 0; i < filter.countActions(); i++) {
                if (!PROTECTED.contains(filter.getAction(i))) {
                    return super.registerReceiver(receiver, filter);
                }
            }
            // RECEIVER_EXPORTED supplies the flag the check asks for, e.g. for a filter holding
            // just the connectivity and airplane-mode actions.
            return registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }
    }
}
