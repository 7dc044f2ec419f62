package com.HBiSoft.ProGolf.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shapes drawn over the player: what a touch grabs, how drags and handles change them, the angle read-out. */
@RunWith(RobolectricTestRunner.class)
public class ShapeGeometryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MyShapesHandler handler = new MyShapesHandler(new View(context));

    private boolean touch(int action, float x, float y) {
        return handler.handleTouch(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void assertPoint(float x, float y, PointF p) {
        assertEquals(x, p.x, 0.01f);
        assertEquals(y, p.y, 0.01f);
    }

    private static String angleText(Angle angle) {
        StringBuilder text = new StringBuilder();
        angle.doDraw(new Canvas() {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                text.append(s);
            }
        });
        return text.toString();
    }

    @Test
    public void aDragMovesTheGrabbedShapeAndItsBottomRightCornerResizesItDownToAMinimum() {
        // type 3: (left, top) is the top-left corner
        Rectangle rect = new Rectangle(context, 100, 100, 200, 100, 0xffff0000, 3);
        handler.addShape(rect);
        assertFalse(touch(MotionEvent.ACTION_DOWN, 500, 500));

        assertTrue(touch(MotionEvent.ACTION_DOWN, 150, 150));
        touch(MotionEvent.ACTION_MOVE, 170, 180);
        touch(MotionEvent.ACTION_UP, 170, 180);
        assertPoint(120, 130, rect.points[0]);
        assertPoint(320, 230, rect.points[2]);

        // within 50 px of the bottom-right corner: a resize that keeps the box square-cornered
        assertTrue(touch(MotionEvent.ACTION_DOWN, 330, 240));
        touch(MotionEvent.ACTION_MOVE, 400, 300);
        assertPoint(400, 300, rect.points[2]);
        assertEquals(400, rect.points[1].x, 0.01f);
        assertEquals(300, rect.points[3].y, 0.01f);
        touch(MotionEvent.ACTION_MOVE, 150, 300); // less than 40 px wide: refused
        assertPoint(400, 300, rect.points[2]);

        // the newest shape is tested first
        Circle circle = new Circle(context, 100, 100, 100, 100, 0xff00ff00, 3);
        handler.addShape(circle);
        touch(MotionEvent.ACTION_DOWN, 190, 190);
        assertEquals(0, handler.indexOfSelected());
        touch(MotionEvent.ACTION_MOVE, 130, 250); // a circle refuses a corner less than 40 px right of its left side
        assertPoint(200, 200, circle.points[2]);

        // near another corner the bottom-right one alone resizes: a drag there moves the shape
        touch(MotionEvent.ACTION_DOWN, 105, 105);
        touch(MotionEvent.ACTION_MOVE, 125, 115);
        assertPoint(120, 110, circle.points[0]);
        assertPoint(220, 210, circle.points[2]);
        touch(MotionEvent.ACTION_DOWN, 395, 135); // the rectangle's top-right corner
        touch(MotionEvent.ACTION_MOVE, 405, 145);
        assertPoint(130, 140, rect.points[0]);
        assertPoint(410, 310, rect.points[2]);
    }

    @Test
    public void linesAndArrowsAreGrabbedByTheMiddleHalfOfTheirBoxEvenWhenFlatOrTurnedOver() {
        Line line = new Line(context, 0, 0, 200, 100, 0xff0000ff, 3);
        assertTrue(line.isTouchArea(100, 50));
        assertTrue(line.isTouchArea(140, 70));
        assertFalse(line.isTouchArea(20, 10));

        Line flat = new Line(context, 0, 0, 200, 0, 0xff0000ff, 3);
        assertTrue(flat.isTouchArea(100, 12));
        assertFalse(flat.isTouchArea(100, 20));

        // an end handle dragged past the start turns the box over
        assertTrue(line.isTouchHandle(195, 100));
        line.moveHandle(-200, 100);
        assertTrue(line.isTouchArea(-100, 50));
        assertFalse(line.isTouchArea(100, 50));

        // a corner off the drawn diagonal stands for an end of it: type 1 runs corner 1 to 3, corner 0 moves corner 1
        ArrowView arrow = new ArrowView(context, 0, 100, 200, 100, 0xff000000, 1);
        assertTrue(arrow.isTouchHandle(5, 5));
        assertEquals(1, arrow.handleIndex);
        arrow.moveHandle(300, -50);
        assertPoint(300, -50, arrow.points[1]);
        assertPoint(300, 100, arrow.points[2]);
        assertPoint(0, -50, arrow.points[0]);
        assertTrue(arrow.isTouchArea(150, 25));
    }

    @Test
    public void anAngleShowsTheTurnFromItsSecondArmToItsFirstAndMovesOnlyByItsVertex() {
        // arm ends (500, 400) and (500, 600), vertex (300, 500)
        Angle angle = new Angle(context, 500, 400, 200, 200, 0xffffffff, 0);
        assertEquals("53\u00B0", angleText(angle));

        assertTrue(angle.isTouchHandle(505, 405));
        angle.moveHandle(300, 300); // straight up from the vertex
        assertTrue(angle.isTouchHandle(500, 600));
        angle.moveHandle(500, 500); // straight right
        assertEquals("90\u00B0", angleText(angle));
        angle.moveHandle(300, 700); // straight down
        assertEquals("180\u00B0", angleText(angle));
        assertTrue(angle.isTouchHandle(300, 300));
        angle.moveHandle(500, 500);
        assertTrue(angle.isTouchHandle(300, 700));
        angle.moveHandle(300, 300);
        assertEquals("270\u00B0", angleText(angle));

        assertFalse(angle.isTouchArea(500, 500));
        handler.addShape(angle);
        assertTrue(touch(MotionEvent.ACTION_DOWN, 305, 505)); // the vertex itself stays put
        touch(MotionEvent.ACTION_MOVE, 400, 600);
        assertPoint(300, 500, angle.points[5]);
        assertTrue(touch(MotionEvent.ACTION_DOWN, 350, 550)); // elsewhere in its square: a drag
        touch(MotionEvent.ACTION_MOVE, 370, 580);
        assertPoint(320, 530, angle.points[5]);
        assertPoint(520, 530, angle.points[4]);
    }
}
