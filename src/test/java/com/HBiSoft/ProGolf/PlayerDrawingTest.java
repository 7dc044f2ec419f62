/*
 * Drives a player screen opened on a 2 s camera clip to check the drawing tools and their purchase
 * gates. The @Before step starts the hosts, builds the clip, opens the player, accepts its first
 * dialog and opens the shape popup, so every test begins with the tools on show. stroke sends one
 * drag to a view. tool picks a tool and drags on the overlay only while the overlay is attached.
 * lastShape and pixelsOf read back what shapesView holds, while free tries are read from the
 * "tryBeforeBuy" preferences and the purchase sheet is reached through sheetButton.
 */
package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Drawing on a camera clip, and the purchase gates of the tools and of swing compare. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MediaHost.Extractor.class, MediaHost.Retriever.class})
public class PlayerDrawingTest {
    // The application context whose preferences, colours and external files folders the tests
    // read.
    private final Context context = RuntimeEnvironment.getApplication();
    // The player under test, replaced by each run of the @Before method.
    private PlayerAnalysis screen;

    @Before
    public void openASavedVideo() throws Exception {
        AppHost.start();
        MediaHost.install();
        // A 2 s, 180x320 test-pattern clip written into the CameraTemp folder, the folder the
        // camera-clip intent points at.
        File clip = MediaHost.clip(new File(context.getExternalFilesDir("CameraTemp"), "cam.mp4"), "testsrc=size=180x320", 2);
        // Opened with the intent a camera clip gets; the player shows a dialog at once, and its
        // positive button is pressed next so no dialog sits over the tools.
        screen = MediaHost.player(PlayerAnalysisTest.cameraClip(clip));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Opens the menu and then the shape popup, the state every tool click in these tests
        // starts from.
        screen.findViewById(R.id.downdroper).performClick();
        screen.findViewById(R.id.ShapePopup).performClick();
    }

    // Sends one drag as four events at times 0, 50, 100 and 150: down at the start, a move to the
    // midpoint, a move to the end, and up there. For (30, 40) to (120, 160) the middle move lands
    // at (75, 100). The save tests reuse it, so it is static.
    static void stroke(View view, float x1, float y1, float x2, float y2) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    // Drags across drawView only if it is still attached. A tool that places its shape at once, or
    // shows the purchase sheet instead, gets no drag, and the name returned is then that of
    // whatever shape was drawn last.
    private String tool(int id) {
        screen.findViewById(id).performClick();
        View overlay = screen.drawView;
        if (overlay.getParent() != null) {
            stroke(overlay, 30, 40, 120, 160);
        }
        return lastShape();
    }

    private String lastShape() {
        String last = PlayerAnalysis.shapesView.getLastDrawnShape();
        // Strips everything up to the last dot and everything from '@' on, so a string such as
        // "pkg.ArrowView@1f" becomes "ArrowView".
        return last.replaceAll(".*\\.|@.*", "");
    }

    // Draws shapesView into a new ARGB_8888 bitmap of its own size and counts pixels exactly equal
    // to colour. Edge pixels blended into other shades are not counted, so the tests only compare
    // the count with zero.
    private int pixelsOf(int colour) {
        View shapes = PlayerAnalysis.shapesView;
        Bitmap bitmap = Bitmap.createBitmap(shapes.getWidth(), shapes.getHeight(), Bitmap.Config.ARGB_8888);
        shapes.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return count;
    }

    // The preferences in which each paid tool's free try is recorded.
    private SharedPreferences tries() {
        return context.getSharedPreferences("tryBeforeBuy", 0);
    }

    // Fails the test unless the purchase sheet is showing, then returns one of its buttons.
    private Button sheetButton(int id) {
        assertTrue(screen.purchaseSheet.isShowing());
        return screen.purchaseSheet.findViewById(id);
    }

    @Test
    public void linesCirclesAndRectanglesAreFreeTakeTheColourAndUndo() {
        // The line is drawn on the first pick, with no sheet in between.
        assertEquals("Line", tool(R.id.btnLine));
        // One shape per pick of a tool: the overlay is gone after it.
        assertNull(screen.drawView.getParent());
        screen.findViewById(R.id.ColorPopup).performClick();
        int red = context.getColor(R.color.draw_ref);
        // Before red is chosen, no pixel of the shapes has that exact colour.
        assertEquals(0, pixelsOf(red));
        screen.findViewById(R.id.btnRedColor).performClick();
        // The circle is drawn after red was picked, so its outline must carry red pixels.
        assertEquals("Circle", tool(R.id.btnCircle));
        assertTrue(pixelsOf(red) > 0);
        assertEquals("Rectangle", tool(R.id.btnRectangle));
        // Two undos take away the rectangle and then the circle, leaving the line as the last
        // shape and no red on screen.
        screen.findViewById(R.id.btnUndo).performClick();
        screen.findViewById(R.id.btnUndo).performClick();
        assertEquals("Line", lastShape());
        assertEquals(0, pixelsOf(red));
        // None of the free tools opened the purchase sheet.
        assertFalse(screen.purchaseSheet.isShowing());
    }

    @Test
    public void arrowAngleAndFreeHandGiveOneFreeTryThenOfferThePurchaseWhichUnlocksThem() {
        // The arrow: its free try draws one, and the next pick only offers the purchase.
        screen.findViewById(R.id.btnArrow).performClick();
        // On the first pick the sheet's cancel button offers the free try; taking it records "0"
        // under arrowCount and attaches the overlay for one arrow.
        assertEquals("Try it for free", sheetButton(R.id.cancelBtn).getText().toString());
        sheetButton(R.id.cancelBtn).performClick();
        assertEquals("0", tries().getString("arrowCount", ""));
        stroke(screen.drawView, 30, 40, 120, 160);
        assertEquals("ArrowView", lastShape());
        // The second pick shows the same sheet with a plain cancel, and cancelling leaves the
        // overlay detached.
        screen.findViewById(R.id.btnArrow).performClick();
        assertEquals("CANCEL", sheetButton(R.id.cancelBtn).getText().toString());
        sheetButton(R.id.cancelBtn).performClick();
        assertFalse(screen.purchaseSheet.isShowing());
        assertNull(screen.drawView.getParent());

        // The angle: placed at once.
        screen.findViewById(R.id.btnAngle).performClick();
        sheetButton(R.id.cancelBtn).performClick();
        // Each paid tool keeps its own count key, so the arrow's spent try does not use up the
        // angle's.
        assertEquals("0", tries().getString("angleCount", ""));
        assertEquals("Angle", lastShape());

        // Free hand: a stroke, then Done ends free-hand drawing.
        screen.findViewById(R.id.btnFreeHand).performClick();
        sheetButton(R.id.cancelBtn).performClick();
        assertEquals("0", tries().getString("freeHandCount", ""));
        // Free hand draws on its own view, enabled while drawing and disabled again by Done.
        View freeHand = screen.findViewById(R.id.freeHandDrawView);
        assertTrue(freeHand.isEnabled());
        stroke(freeHand, 30, 40, 120, 160);
        assertEquals("FreeHand", lastShape());
        View done = screen.findViewById(R.id.btnDoneDrawingShape);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertFalse(freeHand.isEnabled());

        // The store of this host sells nothing; a purchase made (by the test) unlocks the tools
        // and takes the ads and the pro badges away.
        screen.findViewById(R.id.btnFreeHand).performClick();
        // With no billing on this host, the purchase button only shows a toast.
        sheetButton(R.id.purchaseBtn).performClick();
        assertEquals("Billing unavailable", ShadowToast.getTextOfLatestToast());
        // Once a purchase of the full version is set through the billing processor, the app stores
        // the flag in the "OpenClose" preferences and hides both pro badges.
        BillingProcessor.testOnlySetPurchase("buyfullversion");
        assertEquals("purchaseWasMade", context.getSharedPreferences("OpenClose", 0).getString("purchasedSuccess", ""));
        assertEquals(View.GONE, screen.findViewById(R.id.pro_features_drawing_tools).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pro_features_swing_compare).getVisibility());
        // The arrow now draws with no sheet, though its free try was spent earlier.
        screen.findViewById(R.id.btnArrow).performClick();
        assertFalse(screen.purchaseSheet.isShowing());
        stroke(screen.drawView, 30, 40, 120, 160);
        assertEquals("ArrowView", lastShape());
    }
}
