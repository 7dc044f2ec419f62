/*
 * Imports a video the way a user does: MainActivity's add button, the dialog's btnAdd2, the
 * storage permission, the system content picker, then PlayerAnalysis. Robolectric neither shows
 * the system dialogs nor answers them, so the test grants the permission and calls
 * onRequestPermissionsResult itself. It serves an ffmpeg clip from the content resolver under the
 * picked Uri and returns that Uri as the pick's result. It then checks the player intent's copied
 * file and extras, and the FromMain preferences the import writes.
 */
package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

/** Importing a video from the device: the home button's dialog, the system picker, the player. */
@RunWith(RobolectricTestRunner.class)
public class ImportVideoTest {

    @Before
    public void host() throws Exception {
        AppHost.start();
    }

    @Test
    public void aPickedVideoIsCopiedAndOpensInThePlayerAsAnImportFromTheMainList() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd2)).performClick();

        // The system asks for storage access and the user allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Permissions are granted on the shadow application and the callback is called directly,
        // with a GRANTED result in each of two slots.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // The grant leads to the picker being started through ACTION_GET_CONTENT for any video
        // type.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());

        // The picker's provider serves a video made by ffmpeg under a content Uri.
        File video = new File(home.getCacheDir(), "swing.mp4");
        // A 1-second 160x120 test pattern at 10 fps in yuv420p, written to the cache dir.
        SavedFilesTest.ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10", "-pix_fmt", "yuv420p", video.getPath());
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/video%3A42");
        // registerInputStream makes the resolver open this stream for that Uri, so the app's copy
        // reads the ffmpeg file.
        shadowOf(home.getContentResolver()).registerInputStream(picked, new FileInputStream(video));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The copy runs in the background; 500 ms lets it finish and the player be started.
        AppHost.settle(500);

        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerAnalysis.class.getName(), play.getComponent().getClassName());
        // videoUri holds a file path to a copy, not the content Uri, and that copy's bytes equal
        // the source's.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(play.getStringExtra("videoUri")).toPath()));
        assertEquals("yes", play.getStringExtra("fromMain"));
        assertEquals("yes", play.getStringExtra("fromMainSelectVideo"));
        // The import marks itself as coming from main only: main and onlymain are "yes", while
        // onlyCam and student are set to empty strings rather than left absent.
        SharedPreferences fromMain = home.getSharedPreferences("FromMain", 0);
        assertEquals("yes", fromMain.getString("main", null));
        assertEquals("yes", fromMain.getString("onlymain", null));
        assertEquals("", fromMain.getString("onlyCam", null));
        assertEquals("", fromMain.getString("student", null));
    }
}
