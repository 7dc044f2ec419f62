/*
 * Runs the camera screen and its settings screen end to end under Robolectric. device() registers
 * one back camera with camcorder profiles, and open() starts camView and waits for it to open.
 * record() clicks start, reports the recording started, clicks stop, then taken() writes a real
 * clip through ffmpeg and reports it done, following the engine's order. Tests then check the next
 * started activity, the "FromMain" and "camPrefs" preferences, toasts, the SQLiteHelper database
 * and the files left on disk. An ffmpeg executable must be on the path.
 */
package com.HBiSoft.ProGolf.camfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.HBiSoft.ProGolf.AppHost;
import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.MainActivity;
import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.PlayerAnalysis;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.engine.CameraEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The in-app camera on Robolectric's camera: it opens and reports its options, but gets no preview
 * surface here, so it records nothing. The test plays the camera's part of a recording: it writes a
 * clip made by ffmpeg into the file camView hands to takeVideo and reports it taken, as the camera
 * engine does when its recorder stops.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * The Robolectric application, used for preferences, permissions, intents and the content
     * resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each one starts with the same camera hardware and permissions.
     */
    @Before
    public void device() throws Exception {
        AppHost.start();
        // Granting these up front lets the camera screen open without stopping to ask for
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing so CameraView has a device to open.
        ShadowCamera.addCameraInfo(0, back);
        for (int quality : new int[]{CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_480P}) {
            // Gives camera 0 a profile for each quality, all at 640×480 and 30 fps.
            ShadowCamcorderProfile.addProfile(0, quality,
                    ShadowCamcorderProfile.createProfile(30, quality, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        }
    }

    /** Starts the camera screen as intent asks and waits until its controls show. */
    private static camView open(Intent intent) throws InterruptedException {
        // setup() runs the create, start and resume steps, then settle allows time for the camera
        // to finish opening.
        camView camera = Robolectric.buildActivity(camView.class, intent).setup().get();
        AppHost.settle(2500);
        assertTrue(camera.cameraView.isOpened());
        return camera;
    }

    private void record(camView camera) throws Exception {
        camera.startRecButton.performClick();
        // Sent between the two clicks, just as the engine reports that its recorder has begun.
        engine(camera).dispatchOnVideoRecordingStart();
        camera.stopRecButton.performClick();
        taken(camera, "duration=1:size=160x120:rate=10");
        AppHost.settle(300);
    }

    /** The camera engine's callbacks, through which the test reports what the engine does. */
    private static CameraEngine.Callback engine(camView camera) throws Exception {
        // CameraView keeps its engine callbacks in a private field, so reflection is the only way
        // to reach them.
        Field callbacks = CameraView.class.getDeclaredField("mCameraCallbacks");
        callbacks.setAccessible(true);
        return (CameraEngine.Callback) callbacks.get(camera.cameraView);
    }

    /** Writes an ffmpeg test clip (testsrc options) into the recording's file and reports it taken. */
    private static void taken(camView camera, String clip) throws Exception {
        // Confirms that camView records into a CameraTemp folder before anything moves the file.
        assertEquals("CameraTemp", camera.outputFile.getParentFile().getName());
        // -y overwrites any file camView already created, and lavfi's testsrc generates synthetic
        // frames sized and timed by the clip string.
        List<String> ffmpeg = Arrays.asList("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=" + clip, "-pix_fmt", "yuv420p", camera.outputFile.getPath());
        // Exit code 0 means ffmpeg actually wrote the file; otherwise the test fails here.
        assertEquals(0, new ProcessBuilder(ffmpeg).inheritIO().start().waitFor());
        // VideoResult.Stub has no accessible constructor, so one is made through reflection and
        // given only the file.
        Constructor<VideoResult.Stub> stub = VideoResult.Stub.class.getDeclaredConstructor();
        stub.setAccessible(true);
        VideoResult.Stub taken = stub.newInstance();
        taken.file = camera.outputFile;
        engine(camera).dispatchOnVideoTaken(taken);
    }

    /** Opens the settings screen from the camera's settings button. */
    private static camSettingsActivity settings(camView camera) {
        camera.settingsButton.performClick();
        // The settings button finishes the camera and starts the settings screen, which is then
        // built from that started intent.
        assertTrue(camera.isFinishing());
        return Robolectric.buildActivity(camSettingsActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
    }

    private static ListView openList(camSettingsActivity settings, int row) throws InterruptedException {
        // Clicking a settings row opens an AlertDialog with a list, which is returned once the
        // dialog has settled.
        settings.findViewById(row).performClick();
        AppHost.settle(200);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        // String.valueOf turns each list entry into its displayed text so lists can be compared.
        for (int i = 0; i < list.getCount(); i++) items.add(String.valueOf(list.getItemAtPosition(i)));
        return items;
    }

    @Test
    public void aRecordingLandsInCameraTempAndOpensInThePlayer() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd1)).performClick();
        camView camera = open(shadowOf(home).getNextStartedActivity());
        record(camera);

        Intent play = shadowOf(camera).getNextStartedActivity();
        assertEquals(PlayerAnalysis.class.getName(), play.getComponent().getClassName());
        // The player gets the recorded path as an extra and a content URI as the data.
        assertEquals(camera.outputFile.getPath(), play.getStringExtra("videoUri"));
        assertTrue(camera.outputFile.length() > 0);
        assertEquals("content", play.getData().getScheme());
        assertEquals("yes", play.getStringExtra("fromMain"));
        assertEquals("camView", play.getStringExtra("camView"));
        SharedPreferences fromMain = app.getSharedPreferences("FromMain", 0);
        assertEquals("yes", fromMain.getString("main", null));
        // These flags tell the later screens that the clip came from the home screen's camera.
        assertEquals("yes", fromMain.getString("onlyCam", null));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aStudentsCameraKeepsItsStudentThroughTheSettings() throws Exception {
        Intent student = new Intent(app, camView.class).putExtra("fromStudent", "yes").putExtra("iddd", "7")
                .putExtra("title", "Grip").putExtra("desc", "Slice");
        camSettingsActivity settings = settings(open(student));
        settings.findViewById(R.id.done).performClick();
        camView camera = open(shadowOf(settings).getNextStartedActivity());
        record(camera);

        Intent play = shadowOf(camera).getNextStartedActivity();
        assertEquals("7", play.getStringExtra("iddd"));
        assertEquals("Grip", play.getStringExtra("title"));
        // A student's recording sets fromMain to an empty string, both in the intent and in the
        // stored preference.
        assertEquals("", play.getStringExtra("fromMain"));
        assertEquals("", app.getSharedPreferences("FromMain", 0).getString("main", null));
    }

    @Test
    public void aChangedSettingIsSavedAndUsedByTheCamera() throws Exception {
        camSettingsActivity settings = settings(open(new Intent(app, camView.class)));
        ListView rates = openList(settings, R.id.relFps);
        assertEquals(Arrays.asList("10", "17", "23", "30"), items(rates));
        // Index 3, which is 30, starts out checked because it matches the profiles' frame rate.
        assertTrue(rates.isItemChecked(3));
        // Picks index 1 ("17"), and the settings row's text updates to match.
        rates.performItemClick(rates.getChildAt(1), 1, 1);
        AppHost.settle(200);
        assertEquals("17", ((TextView) settings.findViewById(R.id.tvFps)).getText().toString());
        ((Switch) settings.findViewById(R.id.autoSaveSwitch)).setChecked(true);
        settings.findViewById(R.id.done).performClick();

        camView camera = open(shadowOf(settings).getNextStartedActivity());
        // The reopened camera reads the saved rate, which shows the choice was persisted to its
        // preferences.
        assertEquals(17f, camera.cameraView.getPreviewFrameRate(), 0f);
        record(camera);
        // With auto-save on, the clip is saved in the background rather than opened in the player.
        AppHost.settle(3000);
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertEquals("Video Saved", ShadowToast.getTextOfLatestToast());
        List<PathModel> saved = new SQLiteHelper(app).MAINGetAllVideoPath();
        File video = new File(saved.get(0).getPath());
        // Saved clips are moved out of CameraTemp into MyVideos and recorded in the database.
        assertEquals("MyVideos", video.getParentFile().getName());
        assertTrue(video.length() > 0);
    }

    @Test
    public void theSettingsListsOpenWhenTheStoredValueIsNotOfferedOrNothingIs() throws Exception {
        // 60 is not among the offered rates, so the list falls back to checking its last item.
        app.getSharedPreferences("camPrefs", 0).edit().putString("key_video_fps", "60").commit();
        camSettingsActivity settings = settings(open(new Intent(app, camView.class)));
        ListView rates = openList(settings, R.id.relFps);
        assertTrue(rates.isItemChecked(3));
        ListView whiteBalances = openList(settings, R.id.relWhiteBalance);
        // The white balance list still opens when the camera offers no values, and it is empty.
        assertEquals(0, whiteBalances.getCount());
    }

    @Test
    public void aDurationLimitEndsOnlyItsOwnRecordingAndTheCameraRecordsAgain() throws Exception {
        // Turns on a 5 second limit together with auto-save, so finished clips produce a "Video
        // Saved" toast.
        app.getSharedPreferences("camPrefs", 0).edit().putString("key_duration_enabled", "enabled")
                .putString("key_duration_time", "5 Seconds").putBoolean("key_auto_save", true).commit();
        camView camera = open(new Intent(app, camView.class));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        camera.startRecButton.performClick();
        engine(camera).dispatchOnVideoRecordingStart();
        // The first recording is stopped by hand after 2 s, well before its limit.
        main.idleFor(Duration.ofSeconds(2));
        camera.stopRecButton.performClick();
        taken(camera, "duration=1:size=160x120:rate=10");
        // Saving runs off the main thread, so this polls for up to 5 s in real time, idling the
        // looper until a toast shows.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            main.idle();
        }
        assertEquals("Video Saved", ShadowToast.getTextOfLatestToast());

        // The second recording's 6 s countdown runs on past the first one's end, 4 s into it.
        camera.startRecButton.performClick();
        engine(camera).dispatchOnVideoRecordingStart();
        main.idleFor(Duration.ofMillis(5500));
        // At 5.5 s into the second recording its own countdown shows 1 s left, so the first
        // recording's timer did not cut it short.
        assertEquals("1", camera.durationText.getText().toString());
        main.idleFor(Duration.ofSeconds(1));
        taken(camera, "duration=1:size=160x120:rate=10");
        main.idle();
        // The start button is back, so the camera is ready to record once more.
        assertEquals(View.VISIBLE, camera.startRecButton.getVisibility());
        AppHost.settle(2000);
    }

    @Test
    public void cancellingTheAutoSaveSavesNothing() throws Exception {
        app.getSharedPreferences("camPrefs", 0).edit().putBoolean("key_auto_save", true).commit();
        camView camera = open(new Intent(app, camView.class));
        camera.startRecButton.performClick();
        camera.stopRecButton.performClick();
        // A clip long enough that its encoding still runs when the dialog's Cancel is pressed.
        taken(camera, "duration=10:size=640x480:rate=30");
        // Idling shows the progress dialog for the still-running save, so its Cancel button can be
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        camera.progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle(3000);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        // After a cancel, neither the database nor MyVideos keeps anything.
        assertTrue(new SQLiteHelper(app).MAINGetAllVideoPath().isEmpty());
        assertEquals(0, app.getExternalFilesDir("MyVideos").list().length);
    }

    @Test
    public void theLogOfACameraErrorIsSentAsAGrantedContentUri() throws Exception {
        camView camera = open(new Intent(app, camView.class));
        // Reports a disconnection as the engine would, which makes camView show an error dialog.
        engine(camera).dispatchError(new CameraException(new RuntimeException("lost"), CameraException.REASON_DISCONNECTED));
        AppHost.settle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity is a chooser whose EXTRA_INTENT carries the mail intent with the
        // log attached.
        Intent mail = shadowOf(camera).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", log.getScheme());
        // Adding the URI as ClipData as well as EXTRA_STREAM is what lets
        // FLAG_GRANT_READ_URI_PERMISSION apply to it.
        assertEquals(log, mail.getClipData().getItemAt(0).getUri());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(log)) {
            // The log read through the content URI contains the exception's message.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("lost"));
        }
    }
}
