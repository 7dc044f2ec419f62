/*
 * Runs the player and the student profile against clips made by ffmpeg and checks the files and
 * rows each save leaves: exported videos, saved frames, imported camera and student videos, and a
 * screen recording. Each test builds a clip with MediaHost.clip, opens PlayerAnalysis with an
 * intent from PlayerAnalysisTest and works its dialogs through press and name. Results are then
 * read back with seconds, which probes a video's length, and blue, which measures drawn blue in
 * one frame. press idles the main looper after each click, so whatever the click posted there has
 * run before the next dialog is looked up.
 */
package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.camfolder.camView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** What the player writes: exported videos, saved images, imported student videos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MediaHost.Extractor.class, MediaHost.Retriever.class})
public class PlayerSaveTest {
    // The application context, used for the external files folders the player writes to.
    private final Context context = RuntimeEnvironment.getApplication();

    // Starts the app and media hosts before every test, since each test opens its own clip and
    // player.
    @Before
    public void host() throws Exception {
        AppHost.start();
        MediaHost.install();
    }

    // The dialog shown last, cast to the AppCompat AlertDialog type whose buttons the tests press.
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog on top; its handler runs from the main looper. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        // Runs what the click posted to the main looper, such as the next dialog, before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Names the file in the naming dialog and presses OK. */
    private static void name(String name) {
        ((EditText) dialog().findViewById(R.id.edit1)).setText(name);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private static double seconds(File video) throws Exception {
        // Takes the second field of MediaHost.probe's answer as the length in seconds, parsed as a
        // double so it can be compared within a tolerance.
        return Double.parseDouble(MediaHost.probe(video.getPath())[1]);
    }

    /**
     * The share of a picture (a video's frame at 0.5 s) that is bright blue, the colour shapes are
     * drawn in.
     */
    private static double blue(File picture) throws Exception {
        // A temp PNG that receives one frame extracted by ffmpeg.
        File png = File.createTempFile("frame", ".png");
        // A video is sampled at 0.5 s, which lies inside even the 2 s clips used here; a still
        // image is read at 0.
        String at = picture.getName().endsWith(".mp4") ? "0.5" : "0";
        // -update 1 lets ffmpeg write a single image to one file name, and -y overwrites the empty
        // temp file just created.
        MediaHost.run("ffmpeg", "-v", "error", "-y", "-i", picture.getPath(), "-ss", at, "-update", "1", png.getPath());
        BufferedImage image = ImageIO.read(png);
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                // A pixel counts when its blue channel is above 150 and its red channel below 120;
                // green is ignored. On a 180x320 frame, the tests' threshold of 0.001 means more
                // than 57.6 of its 57600 pixels, so at least 58.
                count += (rgb & 0xff) > 150 && (rgb >> 16 & 0xff) < 120 ? 1 : 0;
            }
        }
        // The cast to double keeps the division from being integer division, which would give 0
        // for any share below the whole picture.
        return count / (double) (image.getWidth() * image.getHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aTrimmedVideoWithAnAngleIsExportedToMyVideosAndListedInTheVideosTab() throws Exception {
        // A 4 s black clip in MyVideos: on black, any bright blue in the export can only come from
        // the drawing.
        File clip = MediaHost.clip(new File(context.getExternalFilesDir("MyVideos"), "black.mp4"), "color=black:size=180x320", 4);
        PlayerAnalysis screen = MediaHost.player(PlayerAnalysisTest.fromVideosTab(clip));
        // Back from the wheel to the trim bar; the right pin goes to the middle.
        screen.findViewById(R.id.switch_scrubber).performClick();
        // Lets the trim bar lay out, since the drag below reads its width.
        AppHost.settle(200);
        View trim = screen.findViewById(R.id.mrange_sliderr);
        // Grabs the right pin 12 px in from the bar's end and drops it at the middle, about 2 s
        // into the 4 s clip.
        PlayerAnalysisTest.drag(trim, trim.getWidth() - 12, trim.getWidth() / 2f);
        // duration is read after the drag; the exported length must match it within 0.1 s, e.g.
        // 2000 ms against 2.0 s.
        int end = screen.duration;
        // An angle alone, on its free try.
        screen.findViewById(R.id.downdroper).performClick();
        screen.findViewById(R.id.ShapePopup).performClick();
        screen.findViewById(R.id.btnAngle).performClick();
        // Takes the angle's free try, which places the angle at once with no stroke.
        screen.purchaseSheet.findViewById(R.id.cancelBtn).performClick();

        // Export first asks what to save: the positive button leads to a video and the negative
        // one to a frame, each followed by the naming dialog.
        screen.findViewById(R.id.btnExport).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        name("trimmed");
        // The longer settle gives the ffmpeg export time to finish before the file is read.
        AppHost.settle(3000);

        File video = new File(context.getExternalFilesDir("MyVideos"), "trimmed.mp4");
        assertEquals(end / 1000.0, seconds(video), 0.1);
        assertTrue(blue(video) > 0.001);
        // The export also leaves a thumbnail beside the video under the same name.
        assertTrue(new File(context.getExternalFilesDir("MyVideos"), "trimmed.jpg").length() > 0);
        // The player closes itself after a successful export.
        assertTrue(screen.isFinishing());
        // A fresh home screen reads its Videos list from the database, and two rows are expected
        // there.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(300);
        RecyclerView list = main.findViewById(R.id.frag2recycler);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedExportOffersToSendItsLog() throws Exception {
        File clip = MediaHost.clip(new File(context.getExternalFilesDir("MyVideos"), "swing.mp4"), "testsrc=size=180x320", 2);
        PlayerAnalysis screen = MediaHost.player(PlayerAnalysisTest.fromVideosTab(clip));
        screen.findViewById(R.id.btnExport).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // A folder that doesn't exist: ffmpeg can't write there.
        name("missing/clip");
        AppHost.settle(2000);
        // The failure shows a dialog whose title sits in a custom R.id.title view.
        assertEquals("Error saving video", ((TextView) dialog().findViewById(R.id.title)).getText().toString());
        // Its negative button starts a chooser wrapping a mailto intent, whose decoded data names
        // the failed output path, missing/clip.mp4.
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getDataString().startsWith("mailto:"));
        assertTrue(Uri.decode(mail.getDataString()).contains("missing/clip.mp4"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aFrameWithItsDrawingIsSavedToSavedImagesAndListedInTheImagesTab() throws Exception {
        File clip = MediaHost.clip(new File(context.getExternalFilesDir("MyVideos"), "black.mp4"), "color=black:size=180x320", 2);
        PlayerAnalysis screen = MediaHost.player(PlayerAnalysisTest.fromVideosTab(clip));
        screen.findViewById(R.id.downdroper).performClick();
        screen.findViewById(R.id.ShapePopup).performClick();
        screen.findViewById(R.id.btnRectangle).performClick();
        // A rectangle dragged from (50, 50) to (300, 400), covering much of the frame, so its blue
        // is easy to measure.
        PlayerDrawingTest.stroke(screen.drawView, 50, 50, 300, 400);
        // A name with a '/' can't be written: told, and no row for it.
        screen.findViewById(R.id.btnExport).performClick();
        // The negative button of the export dialog saves the current frame rather than the video.
        press(AlertDialog.BUTTON_NEGATIVE);
        name("frames/one");
        AppHost.settle(1000);
        // The failed write gives a toast and adds no image row.
        assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
        assertTrue(new SQLiteHelper(context).fetchMainImage().isEmpty());
        screen.findViewById(R.id.btnExport).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        name("frame");
        AppHost.settle(1000);

        // Frames are saved as .jpeg in SavedImages, while video thumbnails end in .jpg.
        File image = new File(context.getExternalFilesDir("SavedImages"), "frame.jpeg");
        assertTrue(blue(image) > 0.001);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(300);
        RecyclerView list = main.findViewById(R.id.student_image_rv);
        // Exactly one row is listed, because the failed attempt left none.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aCameraClipIsImportedOrDeletedOnTheWayBack() throws Exception {
        File clip = MediaHost.clip(new File(context.getExternalFilesDir("CameraTemp"), "cam.mp4"), "testsrc=size=180x320", 2);
        PlayerAnalysis screen = MediaHost.player(PlayerAnalysisTest.cameraClip(clip));
        // Accepts the dialog a camera clip opens with, as PlayerDrawingTest does.
        press(AlertDialog.BUTTON_POSITIVE);
        screen.onBackPressed();
        // On the back dialog, the negative button leads to naming the clip, which moves it to
        // MyVideos as kept.mp4 and removes the temp file.
        press(AlertDialog.BUTTON_NEGATIVE);
        name("kept");
        AppHost.settle(2000);
        assertTrue(new File(context.getExternalFilesDir("MyVideos"), "kept.mp4").exists());
        assertFalse(clip.exists());
        assertTrue(screen.isFinishing());

        // The same CameraTemp path is written again for the discard case.
        MediaHost.clip(clip, "testsrc=size=180x320", 2);
        screen = MediaHost.player(PlayerAnalysisTest.cameraClip(clip));
        press(AlertDialog.BUTTON_POSITIVE);
        screen.onBackPressed();
        // The positive button on the back dialog deletes the clip and returns to camView.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(clip.exists());
        assertEquals(camView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theScreenIsRecordedFromStartToSavedInTheGallery() throws Exception {
        File clip = MediaHost.clip(new File(context.getExternalFilesDir("MyVideos"), "swing.mp4"), "testsrc=size=180x320", 2);
        PlayerAnalysis screen = MediaHost.player(PlayerAnalysisTest.fromVideosTab(clip));
        // Storage was granted at the import; the microphone is asked for, and granting it starts.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.btnInfo).performClick();
        // A beta feature: told once.
        press(AlertDialog.BUTTON_POSITIVE);
        // Robolectric records the microphone request as an activity started for result with
        // request code 22. Its answer is then handed back by calling onRequestPermissionsResult
        // with that same code.
        assertEquals(22, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.onRequestPermissionsResult(22, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, a second activity is started for result with code 777. An OK result
        // with an empty intent lets the recording start.
        ShadowActivity.IntentForResult consent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(777, consent.requestCode);
        shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        AppHost.settle(200);
        View recording = screen.findViewById(R.id.stop_screen_recording);
        assertEquals(View.VISIBLE, recording.getVisibility());
        // Stopping hides the stop button and reports the save in a toast.
        recording.performClick();
        AppHost.settle(200);
        assertEquals(View.GONE, recording.getVisibility());
        assertEquals("Saved to Gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStudentsPickedVideoIsTrimmedAndImportedIntoTheirVideos() throws Exception {
        // A 4 s clip in the cache folder, returned below as the picker's choice.
        File picked = MediaHost.clip(new File(context.getCacheDir(), "picked.mp4"), "testsrc=size=180x320", 4);
        // A profile for student id "7", the id the imported video's row is later looked up by.
        StudentProfilePage profile = Robolectric.buildActivity(StudentProfilePage.class, new Intent(context, StudentProfilePage.class)
                .putExtra("title", "Sam").putExtra("desc", "12").putExtra("iddd", "7")).setup().get();
        // The picker hands back the chosen video.
        profile.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppHost.settle(500);
        // The profile starts the player on the picked video, and that started intent is opened
        // through MediaHost.player.
        PlayerAnalysis screen = MediaHost.player(shadowOf(profile).getNextStartedActivity());
        screen.findViewById(R.id.playBtn).performClick();
        View trim = screen.findViewById(R.id.mrange_sliderr);
        int width = trim.getWidth();
        // The drags pull the right pin to three quarters and move the left pin in from its start,
        // so less than 3 s of the 4 s clip is kept.
        PlayerAnalysisTest.drag(trim, width - 12, width * 3 / 4f);
        PlayerAnalysisTest.drag(trim, 12, width / 2f);
        PlayerAnalysisTest.drag(trim, 12, width / 4f);
        // The kept length is the right end minus the left trim, both in ms; e.g. 3000 - 1000 gives
        // 2000.
        int kept = screen.duration - screen.leftTrimPosition;
        assertTrue(kept < 3000);
        // Saving writes the trimmed clip under StudentVideos, adds its row for student "7" and
        // closes the player.
        screen.findViewById(R.id.saveItImg).performClick();
        AppHost.settle(3000);

        assertTrue(screen.isFinishing());
        // The first video row for student "7" is the imported one.
        String video = new SQLiteHelper(context).getAllVideoPath("7").get(0).getPath();
        assertTrue(video.startsWith(context.getExternalFilesDir("StudentVideos").getPath()));
        assertEquals(kept / 1000.0, seconds(new File(video)), 0.1);
        // A thumbnail is saved beside it, with .jpg in place of .mp4.
        assertTrue(new File(video.replace(".mp4", ".jpg")).length() > 0);
    }
}
