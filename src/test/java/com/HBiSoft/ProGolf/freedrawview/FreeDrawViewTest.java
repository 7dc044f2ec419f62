package com.HBiSoft.ProGolf.freedrawview;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeDrawViewTest {
    private final List<String> reports = new ArrayList<>();

    @Test
    public void undoTakesStrokesBackAndANewStrokeEndsTheRedos() {
        FreeDrawView view = new FreeDrawView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 300);
        view.setPathRedoUndoCountChangeListener(new PathRedoUndoCountChangeListener() {
            @Override
            public void onRedoCountChanged(int redoCount) {
                reports.add("redo " + redoCount);
            }

            @Override
            public void onUndoCountChanged(int undoCount) {
                reports.add("undo " + undoCount);
            }
        });
        view.setOnPathDrawnListener(new PathDrawnListener() {
            @Override
            public void onNewPathDrawn() {
                reports.add("drawn");
            }

            @Override
            public void onPathStart() {
                reports.add("start");
            }
        });
        stroke(view);
        stroke(view);
        view.undoLast();
        stroke(view);
        view.setEnabled(false);
        stroke(view);
        view.undoAll();
        view.undoLast();
        assertEquals("[start, undo 1, redo 0, drawn, start, undo 2, redo 0, drawn, undo 1, redo 1, "
                + "start, undo 2, redo 0, drawn, undo 0, redo 2]", reports.toString());
    }

    private static void stroke(FreeDrawView view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
    }
}
