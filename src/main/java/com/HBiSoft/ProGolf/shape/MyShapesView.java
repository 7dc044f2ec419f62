/*
 * A custom view that holds drawn shapes through a MyShapesHandler, adds them on request by shape
 * id, draws them and passes touches on. Each touch event goes first to a GestureDetector, whose
 * listener can delete the selected shape on a double tap. It then goes to the handler, whose
 * result becomes the view's touch result. The view size is recorded in onSizeChanged for callers.
 */
package com.HBiSoft.ProGolf.shape;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MyShapesView extends View {

    /**
     * Shape ids for createNewShape; any other value adds nothing but still invalidates.
     */
    public static final int RECTANGLE = 1;
    public static final int SHAPE_ARROW = 2;
    public static final int CIRCLE = 3;
    public static final int LINE = 4;
    public static final int SHAPE_ANGLE = 5;
    public static final int SHAPE_FREEHAND = 6;
    int viewHeight;
    int viewWidth;

    GestureDetector gestureDetector;
    private MyShapesHandler myShapeHandler;

    public MyShapesView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // In the constructor the field is still null, so the handler and detector are always
        // created here.
        if (myShapeHandler == null){
            myShapeHandler =  new MyShapesHandler(this);
            gestureDetector = new GestureDetector(getContext(), new GestureTap());
        }
    }

    /**
     * direction is passed on as the shape's type; for Circle and Line it picks the quadrant the
     * box extends into from (x, y).
     */
    public void createNewShape(Context c,int shape, float x, float y, float width, float heigth, int color, int direction) {
        switch (shape) {
            case RECTANGLE:
                myShapeHandler.addShape(new Rectangle(c,x, y, width, heigth, color, direction));
                break;
            case SHAPE_ARROW:
                myShapeHandler.addShape(new ArrowView(c,x, y, width, heigth, color, direction));
                break;
            case CIRCLE:
                myShapeHandler.addShape(new Circle(c,x, y, width, heigth, color, direction));
                break;
            case LINE:
                myShapeHandler.addShape(new Line(c,x, y, width, heigth, color, direction));
                break;
            case SHAPE_ANGLE:
                myShapeHandler.addShape(new Angle(c,x, y, width, heigth, color, direction));
                break;
            case SHAPE_FREEHAND:
                myShapeHandler.addShape(new FreeHand(c,x, y, width, heigth, color, direction));
                break;
        }
        invalidate();
    }

    public String getLastDrawnShape(){
        return  myShapeHandler.describeFirst();
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
       myShapeHandler.drawAll(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        viewHeight =  h;
        viewWidth = w;

        if (myShapeHandler == null){
            myShapeHandler =  new MyShapesHandler(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees the event before the handler, so on a second tap onDoubleTap still
        // sees the shape selected by the first tap, and the invalidate after it redraws without
        // any deleted shape.
        gestureDetector.onTouchEvent(event);
        invalidate();
        return myShapeHandler.handleTouch(event);
    }

    /**
     * Removes the newest shape; there is no invalidate here, so the screen changes on the next
     * redraw.
     */
    public void undoLastDrawnShape() {
        myShapeHandler.removeFirst();
    }

    class GestureTap extends GestureDetector.SimpleOnGestureListener {

        SharedPreferences preferences;
        String doubleTapDeleteSetting;

        GestureTap() {
            // Read once when the view is built; a later change to doubleTapDelete is not seen by
            // this view.
            preferences = getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
            doubleTapDeleteSetting = preferences.getString("doubleTapDelete", "");
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (doubleTapDeleteSetting != null)
                 if (doubleTapDeleteSetting.equals("yes")){
                     // -1 when no shape is selected or it is already gone; then only a log line is
                     // written.
                     int mIndex = myShapeHandler .indexOfSelected();
                     if (mIndex < 0){
                         Log.i("mIndex = ", " < 0");
                     } else {
                         myShapeHandler.removeShape(mIndex);
                     }
                 }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i("onSingleTap :" , ""+e.getAction());
            return true;
        }
    }
}
