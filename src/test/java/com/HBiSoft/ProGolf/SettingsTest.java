/*
 * Checks that choices made on the Settings screen reach the drawing and zoom code, and that the
 * About and Instructions screens show what they should. Each screen is reached the way a user
 * reaches it: open() builds the home activity, clicks a menu item and builds the activity named by
 * the started intent. open() does not settle, so a test that needs loaded content calls
 * AppHost.settle itself. StandInServer is started again after every test, so a stop in one test
 * never reaches the next.
 */
package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.HBiSoft.ProGolf.shape.Line;
import com.HBiSoft.ProGolf.shape.MyShapesView;
import com.HBiSoft.ProGolf.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home menu's Settings, Instructions and What's New screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Robolectric application context is used both to build views directly in the tests and to
     * read the display density.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void restartServer() throws Exception { // the offline case stops it
        StandInServer.start();
    }

    /** Picks the home screen's menu entry and starts the screen it asks for. */
    private Activity open(int menuItem) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(menuItem);
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void whatIsSetOnTheScreenIsWhatTheDrawingsUse() throws Exception {
        Activity settings = open(5);
        View slider = settings.findViewById(R.id.reversedSeekBar);
        // x = width - 1 is the slider's rightmost pixel, so the touch lands on its last step.
        float right = slider.getWidth() - 1;
        // Both events carry time 0 and the same point, so this is a tap, not a drag.
        touch(slider, MotionEvent.ACTION_DOWN, right, 10);
        touch(slider, MotionEvent.ACTION_UP, right, 10);
        ((CheckBox) settings.findViewById(R.id.dotIndicatorcheckBox)).performClick();
        ((CheckBox) settings.findViewById(R.id.DoubleTapcheckBox)).performClick();
        ((CheckBox) settings.findViewById(R.id.DoubleTapZoomcheckBox)).performClick();

        // the thickest step and the dots, on a line drawn over the player
        List<Float> lines = new ArrayList<>();
        // The counter is an array, so the anonymous Canvas can change it while the variable stays
        // effectively final.
        int[] dots = {0};
        // This Canvas records instead of drawing: each drawLine appends its paint's stroke width,
        // and each drawCircle counts one dot.
        new Line(context, 0, 0, 200, 100, 0xff0000ff, 3).doDraw(new Canvas() {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                lines.add(paint.getStrokeWidth());
            }

            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                dots[0]++;
            }
        });
        // The first line's width must be 3.1 scaled by the display density, for example 6.2 at
        // density 2, within 0.001.
        assertEquals(3.1f * context.getResources().getDisplayMetrics().density, lines.get(0), 0.001f);
        // Three circles are expected now that the dot option is ticked.
        assertEquals(3, dots[0]);

        // a double tap deletes the shape tapped
        MyShapesView shapes = new MyShapesView(context, null);
        // The line runs from (100, 100) to (200, 100). The taps below fall at (200, 150), 50
        // pixels under its end, and must still pick the line.
        shapes.createNewShape(context, MyShapesView.LINE, 100, 100, 200, 100, 0xff0000ff, 3);
        // Down at 0 ms and up at 50 ms, then down at 100 ms and up at 150 ms: two taps close
        // enough in time to count as a double tap.
        for (int t = 0; t < 200; t += 100) {
            shapes.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 200, 150, 0));
            shapes.dispatchTouchEvent(MotionEvent.obtain(0, t + 50, MotionEvent.ACTION_UP, 200, 150, 0));
        }
        assertEquals("empty", shapes.getLastDrawnShape());

        // a double tap on the video zooms it
        ZoomLayout zoom = new ZoomLayout(context);
        View video = new View(context);
        zoom.addView(video);
        // The zoom layout gets a parent before it is laid out.
        new FrameLayout(context).addView(zoom);
        // Both views are sized 800 x 1080, so the tap at (400, 540) is the centre.
        zoom.layout(0, 0, 800, 1080);
        video.layout(0, 0, 800, 1080);
        touch(zoom, MotionEvent.ACTION_DOWN, 400, 540);
        touch(zoom, MotionEvent.ACTION_UP, 400, 540);
        // No final up is sent: the second down alone must complete the double tap before the scale
        // is read.
        touch(zoom, MotionEvent.ACTION_DOWN, 400, 540);
        // The scale is read from the child view, not from the layout.
        assertEquals(2f, video.getScaleX(), 0f);

        // the screen shows what is stored when opened again
        Activity again = open(5);
        // A new activity instance reads the box as checked, so the choice was stored and is not
        // just held by the first instance.
        assertTrue(((CheckBox) again.findViewById(R.id.DoubleTapcheckBox)).isChecked());
    }

    @Test
    public void theAboutPageShowsItsGroupsAndItemsAndTheCopyright() throws Exception {
        Activity about = open(7);
        List<String> shown = new ArrayList<>();
        // android.R.id.content is the root of whatever the activity set as its content.
        View page = about.findViewById(android.R.id.content);
        texts(page, shown);
        for (String text : new String[]{"Version - 1.0.1 beta 48", "New in this release", "- Added the ability to search students",
                "We need feedback on the following: (Please let us know via email)", "What to expect in future releases (In order)"}) {
            // The expected text doubles as the failure message, naming the entry that is missing.
            assertTrue(text, shown.contains(text));
        }
        // indexOf gives -1 for a text that is absent, so a missing later release-note line also
        // fails this order check.
        assertTrue(shown.indexOf("New in this release") < shown.indexOf("- Fixed a lot of bugs"));

        ArrayList<View> copyright = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the word, ignoring case; get(0)
        // throws if no view matches.
        page.findViewsWithText(copyright, "Copyright", View.FIND_VIEWS_WITH_TEXT);
        copyright.get(0).performClick();
        List<String> dialog = new ArrayList<>();
        // The dialog's texts are collected from its own window's decor view, since the dialog is
        // not part of the activity's content.
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), dialog);
        assertTrue(dialog.contains(about.getString(R.string.copyright_title)));
    }

    @Test
    public void theInstructionsLoadFromTheirHostOrTheScreenClosesWhenItDoesNotAnswer() throws Exception {
        Activity instructions = open(6);
        AppHost.settle(1500);
        WebView web = instructions.findViewById(R.id.webView);
        // The URL is compared exactly as the WebView was asked to load it.
        assertEquals("https://instructions.example/ProGolfInstructions//index.html", shadowOf(web).getLastLoadedUrl());

        // With the server stopped, the screen must load nothing, show a toast and finish.
        StandInServer.stop();
        Activity offline = open(6);
        AppHost.settle(1500);
        // getLastLoadedUrl stays null only when loadUrl was never called on that WebView.
        assertNull(shadowOf((WebView) offline.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }
}
