package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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

import java.io.File;

/** Swing compare: reached from a saved video on a free try; a second video picked, linked, drawn on, flipped, saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MediaHost.Extractor.class, MediaHost.Retriever.class})
public class CompareSwingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        AppHost.start();
        MediaHost.install();
    }

    /** Picks the second video on the picker's tab of the given list. */
    private Intent pick(CompareSwing compare, int list) throws Exception {
        compare.findViewById(R.id.selectCompareVideo).performClick();
        ShadowActivity.IntentForResult picking = shadowOf(compare).getNextStartedActivityForResult();
        SelectCompareVideo picker = Robolectric.buildActivity(SelectCompareVideo.class, picking.intent).setup().get();
        AppHost.settle(1500);
        RecyclerView rows = picker.findViewById(list);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(compare).receiveResult(picking.intent, shadowOf(picker).getResultCode(), result);
        return result;
    }

    @Test
    public void aSecondVideoIsPickedLinkedDrawnOnFlippedAndSavedWithTheFirst() throws Exception {
        File clip = MediaHost.clip(new File(context.getExternalFilesDir("MyVideos"), "swing.mp4"), "testsrc=size=180x320", 2);
        PlayerAnalysis screen = MediaHost.player(PlayerAnalysisTest.fromVideosTab(clip));
        // Three free tries, counted where they are read.
        screen.findViewById(R.id.go_to_compare).performClick();
        assertEquals("Try it for free (3)", screen.cancelButton.getText().toString());
        screen.cancelButton.performClick();
        assertEquals("2", context.getSharedPreferences("tryBeforeBuy", 0).getString("swingCompareCount", ""));
        Intent toCompare = shadowOf(screen).getNextStartedActivity();
        assertEquals(clip.getPath(), toCompare.getStringExtra("path"));

        CompareSwing compare = Robolectric.buildActivity(CompareSwing.class, toCompare).setup().get();
        MediaHost.surface(compare.playerOne);
        AppHost.settle(800);
        assertEquals(clip.getPath(), pick(compare, R.id.compare2recycler).getStringExtra("Test"));
        MediaHost.surface(compare.playerTwo);
        AppHost.settle(800);
        assertTrue(compare.playerOne.playerIsNotNull() && compare.playerTwo.playerTwoIsNotNull());
        compare.findViewById(R.id.wheelPlayPauseTwo).performClick();
        assertTrue(compare.playerTwo.isPlaying());
        compare.findViewById(R.id.wheelPlayPauseTwo).performClick();

        // Linking: "GOT IT!" links the wheels, whether or not the explanation is to be shown again.
        compare.findViewById(R.id.link_wheelviews).performClick();
        PlayerSaveTest.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(compare.playersLinked);

        // A line over both, then a flip, which holds the saving back until it is undone.
        compare.findViewById(R.id.compareShapePopup).performClick();
        compare.findViewById(R.id.btnLine).performClick();
        PlayerDrawingTest.stroke(compare.drawView, 20, 20, 150, 200);
        assertTrue(compare.shapesView.getLastDrawnShapeee().contains("Line"));
        compare.findViewById(R.id.comparebtnFlip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd2).performClick();
        assertTrue(compare.playerOne.wasRotated());
        compare.findViewById(R.id.comparebtnSave).performClick();
        assertEquals("Video is flipped", title());
        compare.findViewById(R.id.comparebtnFlip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd2).performClick();
        compare.findViewById(R.id.comparebtnSave).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit1)).setText("pair");
        PlayerSaveTest.press(AlertDialog.BUTTON_POSITIVE);
        AppHost.settle(1500);
        File image = new File(context.getExternalFilesDir("SavedImages"), "pair.jpeg");
        assertTrue(image.length() > 0);
        assertEquals(image.getPath(), new SQLiteHelper(context).fetchMainImage().get(0).getPath());
    }

    private static String title() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }
}
