/*
 * Drives the swing-compare screen end to end under Robolectric, with native graphics and the
 * MediaHost media shadows. Each test starts AppHost and MediaHost, writes real clips into the
 * app's external folders, and builds CompareSwing from an intent shaped like the one the player or
 * a saved video sends. pick fetches a second video through SelectCompareVideo and feeds the result
 * back. Assertions read the activity's fields, dialogs, toasts, shared preferences and the SQLite
 * rows a save writes. Two tests hold AsyncTask work in a list and run it only after the activity
 * is destroyed.
 */
package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Fragments.ComparePickerMyVideos;
import com.HBiSoft.ProGolf.Fragments.ComparePickerProVideos;
import com.HBiSoft.ProGolf.Fragments.ComparePickerStudentVideos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Swing compare: reached from a saved video on a free try; a second video picked, linked, drawn on, flipped, saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MediaHost.Extractor.class, MediaHost.Retriever.class})
public class CompareSwingTest {
    // The application context, whose external files directories are where clips are written and
    // where the screens look for them.
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        // Both run before each test builds an activity, so providers and media shadows are in
        // place when onCreate runs.
        AppHost.start();
        MediaHost.install();
    }

    /** Picks the first video on a tab (its fragment's list) of the picker. */
    private Intent pick(CompareSwing compare, Class<?> tab, int list) throws Exception {
        compare.findViewById(R.id.selectCompareVideo).performClick();
        // Robolectric doesn't launch the picker, so the intent the click started is read from the
        // shadow and used to build SelectCompareVideo by hand.
        ShadowActivity.IntentForResult picking = shadowOf(compare).getNextStartedActivityForResult();
        SelectCompareVideo picker = Robolectric.buildActivity(SelectCompareVideo.class, picking.intent).setup().get();
        // The picker's tab fragments list their videos in the background; 1500 ms lets that and
        // row binding finish before a row is looked up.
        AppHost.settle(1500);
        RecyclerView rows = null;
        // The tab is matched by fragment class because several tabs share list ids.
        for (Fragment page : picker.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(page)) {
                rows = page.requireView().findViewById(list);
            }
        }
        // Position 0 is the first video; a click on it must finish the picker with its result set.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // receiveResult hands the picker's code and intent to the compare screen under the
        // original request, which is how the second player learns its path. The intent is returned
        // so the caller can read its "Test" extra.
        shadowOf(compare).receiveResult(picking.intent, shadowOf(picker).getResultCode(), result);
        return result;
    }

    @Test
    public void aSecondVideoIsPickedLinkedDrawnOnFlippedAndSavedWithTheFirst() throws Exception {
        // A 2-second 180x320 test-pattern clip in MyVideos, standing for one of the user's own
        // saved videos.
        File clip = MediaHost.clip(new File(context.getExternalFilesDir("MyVideos"), "swing.mp4"), "testsrc=size=180x320", 2);
        PlayerAnalysis screen = MediaHost.player(PlayerAnalysisTest.fromVideosTab(clip));
        // Three free tries, counted where they are read.
        screen.findViewById(R.id.go_to_compare).performClick();
        assertEquals("Try it for free (3)", screen.cancelButton.getText().toString());
        screen.cancelButton.performClick();
        // The count is kept as text, so after one try the preference holds the string "2".
        assertEquals("2", context.getSharedPreferences("tryBeforeBuy", 0).getString("swingCompareCount", ""));
        // The player then starts CompareSwing with the clip's path in the "path" extra.
        Intent toCompare = shadowOf(screen).getNextStartedActivity();
        assertEquals(clip.getPath(), toCompare.getStringExtra("path"));

        CompareSwing compare = Robolectric.buildActivity(CompareSwing.class, toCompare).setup().get();
        // A player loads only once MediaHost gives its view a surface; the settle lets that load
        // run.
        MediaHost.surface(compare.playerOne);
        AppHost.settle(800);
        // My Videos lists only this clip, so the second video picked has the first one's path.
        assertEquals(clip.getPath(), pick(compare, ComparePickerMyVideos.class, R.id.compare2recycler).getStringExtra("Test"));
        MediaHost.surface(compare.playerTwo);
        AppHost.settle(800);
        // Both players must be loaded before play can be toggled. The second click pauses again,
        // so the rest runs on still frames.
        assertTrue(compare.playerOne.playerIsNotNull() && compare.playerTwo.playerTwoIsNotNull());
        compare.findViewById(R.id.wheelPlayPauseTwo).performClick();
        assertTrue(compare.playerTwo.isPlaying());
        compare.findViewById(R.id.wheelPlayPauseTwo).performClick();

        // Linking: "GOT IT!" links the wheels, whether or not the explanation is to be shown again.
        compare.findViewById(R.id.link_wheelviews).performClick();
        // The positive press is what sets playersLinked.
        PlayerSaveTest.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(compare.playersLinked);

        // A line over both, then a flip, which holds the saving back until it is undone.
        compare.findViewById(R.id.compareShapePopup).performClick();
        compare.findViewById(R.id.btnLine).performClick();
        // A drag from (20,20) to (150,200) on the drawing view, which the shapes view records as a
        // line.
        PlayerDrawingTest.stroke(compare.drawView, 20, 20, 150, 200);
        assertTrue(compare.shapesView.getLastDrawnShape().contains("Line"));
        compare.findViewById(R.id.comparebtnFlip).performClick();
        // btnAdd2 in the flip dialog applies the flip to player one, which wasRotated then
        // reports.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd2).performClick();
        assertTrue(compare.playerOne.wasRotated());
        // While flipped, the save press shows a dialog with this title instead of the name prompt.
        compare.findViewById(R.id.comparebtnSave).performClick();
        assertEquals("Video is flipped", title());
        compare.findViewById(R.id.comparebtnFlip).performClick();
        // The same dialog button flips back, after which save asks for a name.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd2).performClick();
        // A name with a '/' can't be written: told, and no row for it.
        compare.findViewById(R.id.comparebtnSave).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit1)).setText("swings/pair");
        PlayerSaveTest.press(AlertDialog.BUTTON_POSITIVE);
        AppHost.settle(1500);
        // The failure shows as a toast, and fetchMainImage stays empty, so no row points at an
        // unwritten file.
        assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
        assertTrue(new SQLiteHelper(context).fetchMainImage().isEmpty());
        // A plain name writes pair.jpeg into SavedImages and one main-image row with that path.
        compare.findViewById(R.id.comparebtnSave).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit1)).setText("pair");
        PlayerSaveTest.press(AlertDialog.BUTTON_POSITIVE);
        AppHost.settle(1500);
        File image = new File(context.getExternalFilesDir("SavedImages"), "pair.jpeg");
        // A non-zero length shows that a frame was written, not just an empty file.
        assertTrue(image.length() > 0);
        assertEquals(image.getPath(), new SQLiteHelper(context).fetchMainImage().get(0).getPath());
    }

    // Reads the title view of the latest dialog; the dialog must have an R.id.title view.
    private static String title() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theProsAndStudentsTabsOfThePickerGiveTheirVideos() throws Exception {
        File clip = MediaHost.clip(new File(context.getExternalFilesDir("MyVideos"), "swing.mp4"), "testsrc=size=180x320", 2);
        // The pro clip is listed through its DBManager path row under key "1".
        File pro = MediaHost.clip(new File(context.getExternalFilesDir("ProVideos"), "carter_driver.mp4"), "testsrc=size=180x320", 2);
        // A camcorder's clip (MPEG-TS): its stream has no tags and no frame count.
        File student = MediaHost.clip(new File(context.getExternalFilesDir("StudentVideos"), "sam.mts"), "testsrc=size=180x320", 2);
        // The thumbnail only has to exist, so one byte is written. The thumb row ties it and the
        // clip to "1", after a student is inserted.
        File thumb = new File(student.getPath().replace(".mts", ".jpg"));
        Files.write(thumb.toPath(), new byte[]{1});
        DBManager db = new DBManager(context).open();
        db.insertVideoPath("1", pro.getPath());
        db.insertStudent("Sam", "12", new byte[0], "");
        db.insertThumb("1", thumb.getPath(), student.getPath());
        // As the player opens it for a saved video.
        CompareSwing compare = Robolectric.buildActivity(CompareSwing.class, new Intent(context, CompareSwing.class)
                .putExtra("path", clip.getPath()).putExtra("frames", "50").putExtra("imageId", "1").putExtra("fromMain", "yes")).setup().get();
        // The pros and students tabs share the list id rycledrills, so the tab class picks the
        // fragment.
        assertEquals(pro.getPath(), pick(compare, ComparePickerProVideos.class, R.id.rycledrills).getStringExtra("Test"));
        assertEquals(student.getPath(), pick(compare, ComparePickerStudentVideos.class, R.id.rycledrills).getStringExtra("Test"));
        assertEquals(50, CompareSwing.playerTwoFrames);
    }

    @Test
    public void leavingThePickerBeforeItsProsAreListedEndsQuietly() throws Exception {
        // A pro row exists but its file is never made, so the picker has something to start
        // listing.
        new DBManager(context).open().insertVideoPath("1", new File(context.getExternalFilesDir("ProVideos"), "carter_driver.mp4").getPath());
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are added to tasks instead of running, so the picker can be created and
        // destroyed first.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Robolectric.buildActivity(SelectCompareVideo.class).setup().pause().stop().destroy();
        // The queued work then runs against a destroyed activity, and what it posts is drained.
        // The test passes if nothing throws.
        tasks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withNoSecondVideoTheScreenOutlastsTheScreenGoingOffAndTheAppEndedWhileAway() throws Exception {
        File clip = MediaHost.clip(new File(context.getExternalFilesDir("MyVideos"), "swing.mp4"), "testsrc=size=180x320", 2);
        Intent intent = new Intent(context, CompareSwing.class).putExtra("path", clip.getPath()).putExtra("frames", "50")
                .putExtra("imageId", "1").putExtra("fromMain", "yes");
        ActivityController<CompareSwing> screen = Robolectric.buildActivity(CompareSwing.class, intent).setup();
        MediaHost.surface(screen.get().playerOne);
        // Polls up to 100 times, 100 ms each, for the first player to load; no second video is
        // ever picked.
        for (int i = 0; i < 100 && !screen.get().playerOne.playerIsNotNull(); i++) {
            AppHost.settle(100);
        }
        PowerManager power = context.getSystemService(PowerManager.class);
        // Screen off, pause, screen on, resume, as the power button does it; the screen must not
        // finish itself.
        shadowOf(power).setIsInteractive(false);
        screen.pause();
        shadowOf(power).setIsInteractive(true);
        screen.resume();
        assertFalse(screen.get().isFinishing());

        // Home, then the system ends the app: the screen comes back whole from what it saved.
        Bundle saved = new Bundle();
        // A full run down to destroy, with state saved on the way. The new activity is built from
        // the same intent and that bundle.
        screen.userLeaving().pause().saveInstanceState(saved).stop().destroy();
        CompareSwing back = Robolectric.buildActivity(CompareSwing.class, intent).setup(saved).get();
        back.findViewById(R.id.selectCompareVideo).performClick();
        // The restored screen still works: its pick button starts SelectCompareVideo for a result.
        assertEquals(SelectCompareVideo.class.getName(), shadowOf(back).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
