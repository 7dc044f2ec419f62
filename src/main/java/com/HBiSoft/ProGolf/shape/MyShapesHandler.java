/*
 * Keeps the list of shapes on a view and turns touch events into selecting, moving and resizing
 * them. New shapes go to index 0, so undo and describeFirst act on the newest. drawAll paints the
 * newest first with older shapes drawn over it, and hit testing on ACTION_DOWN gives the newest
 * shape priority. The shape picked on ACTION_DOWN and the touch mode persist across events: MOVE
 * acts on them, and they stay set after ACTION_UP, which lets indexOfSelected report the last
 * touched shape.
 */
package com.HBiSoft.ProGolf.shape;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import java.util.ArrayList;
import java.util.List;

class MyShapesHandler {

    /**
     * Touch modes; 0 means nothing is selected.
     */
    private int Move = 1;
    private int Scale = 2;
    private List<mSelectedShape> allAddedShapes;
    private mSelectedShape mSelectedShape;
    private int mTouchMode;
    private View view;


    MyShapesHandler(View v) {
        allAddedShapes = new ArrayList<>();
        mTouchMode = 0;
        view = v;
    }

    void addShape(mSelectedShape shape) {
        allAddedShapes.add(0, shape);
    }

    /**
     * index must be in range; the size check only covers an empty list.
     */
    void removeShape(int index) {
        if (allAddedShapes.size() > 0) {
            allAddedShapes.remove(index);
        }
    }

    void removeFirst() {
        if (allAddedShapes.size() > 0) {
            allAddedShapes.remove(0);
        }
    }

    void drawAll(Canvas canvas) {
        for (int i = 0; i < allAddedShapes.size(); i++) {
            allAddedShapes.get(i).doDraw(canvas);
        }
    }

    String describeFirst() {
        if (allAddedShapes.size() > 0) {
            return String.valueOf(allAddedShapes.get(0));
        }

        return "empty";
    }

    /**
     * -1 when nothing is selected or the selected shape has been removed.
     */
    int indexOfSelected() {
        return allAddedShapes.indexOf(mSelectedShape);
    }

    boolean handleTouch(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        float x = event.getX();
        float y = event.getY();
        boolean handled = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mSelectedShape = null;
                mTouchMode = 0;
                // For each shape, a handle hit wins and means resize. Otherwise shapes with
                // stroke() true are tested by area and the rest by line, and either hit starts a
                // drag from the touch point.
                for (int i = 0; i < allAddedShapes.size(); i++) {
                    if (allAddedShapes.get(i).isTouchHandle(x, y)) {
                        mSelectedShape = allAddedShapes.get(i);
                        mTouchMode = Scale;
                        break;
                    } else if (allAddedShapes.get(i).stroke() && allAddedShapes.get(i).isTouchArea(x, y)) {
                        mSelectedShape = allAddedShapes.get(i);
                        mTouchMode = Move;
                        mSelectedShape.startDrag(x, y);
                        break;
                    } else if (!allAddedShapes.get(i).stroke() && allAddedShapes.get(i).isTouchLine(x, y)) {
                        mSelectedShape = allAddedShapes.get(i);
                        mTouchMode = Move;
                        mSelectedShape.startDrag(x, y);
                        break;
                    }
                }
                // Returning false for a DOWN that hits no shape tells Android the view does not
                // want the rest of that gesture.
                handled = (mTouchMode != 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSelectedShape != null) {
                    if (mTouchMode == 0)
                        return false;
                    else if (mTouchMode == Move) {
                        mSelectedShape.drag(x, y);
                    } else if (mTouchMode == Scale) {
                        mSelectedShape.moveHandle(x, y);
                    }
                    view.invalidate();
                }
                // MOVE with no selection still reports the event as handled.
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                view.invalidate();
                handled = true;
                break;
        }
        return handled;
    }
}
