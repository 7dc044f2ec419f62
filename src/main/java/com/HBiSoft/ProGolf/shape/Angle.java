/*
 * Draws an angle measurement shape: two straight arms meeting at a vertex, with the angle between
 * them printed in degrees beside the vertex. Seven points hold the geometry: indices 4 and 6 are
 * the arm ends, 5 is the vertex, and 0 to 3 are the corners of a square touch rectangle centred on
 * the vertex, drawn with a fully transparent fill. A constructor or init builds the points and
 * paints, and each draw recomputes both arm directions with angleOf. Area and line touches use the
 * square, while handle touches use 30 px circles and record the hit index in handleIndex for
 * moveHandle, which reshapes only the arm ends.
 */
package com.HBiSoft.ProGolf.shape;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.HBiSoft.ProGolf.Utils.dpConvert;

public class Angle extends mSelectedShape {

    /**
     * Half the side of the square touch rectangle, in pixels: each corner sits 80 to either side
     * of the vertex on both axes, giving a 160 by 160 square.
     */
    private float mFillRectDecision =80f;
    private Paint mTextPaint;
    private int mColor;
    /**
     * Assigned only by the seven-argument constructor taking width and height; the other two
     * constructors leave it null.
     */
    private Context mContext;

    // Default 200x200 angle placed around the given point
    public Angle(Context context, int color, float x, float y){
        super();
        // With x=500, y=500 this passes start (400, 400) and size 200 by 200, so init puts the arm
        // ends at (400, 400) and (400, 600) and the vertex at (200, 500).
        init(context, x - 100, y - 100, 200, 200, color, 0);
    }

    /**
     * Takes the two arm ends and the vertex directly, and ignores type; unlike init it uses a
     * fixed 4 dp stroke and 30 px text at 0.8 horizontal scale.
     */
    public Angle(Context context, float startX, float startY, float endX, float endY,float endX1, float endY1, int color, int type){
        super();
        // points[4] and points[6] are the arm ends, points[5] is the vertex
        this.points = new PointF[7];
        this.points[4] = new PointF(startX, startY);
        this.points[5] = new PointF(endX, endY);
        this.points[6] = new PointF(endX1, endY1);

        // Corners of the touch square around the vertex are stored clockwise from top-left: 0
        // top-left, 1 top-right, 2 bottom-right, 3 bottom-left.
        PointF C5 = new PointF(endX - mFillRectDecision, endY - mFillRectDecision);
        PointF C6 = new PointF(endX + mFillRectDecision, endY - mFillRectDecision);
        PointF C8 = new PointF(endX - mFillRectDecision, endY + mFillRectDecision);
        PointF C7 = new PointF(endX + mFillRectDecision, endY + mFillRectDecision);

        this.points[0] = C5;
        this.points[1] = C6;
        this.points[3] = C8;
        this.points[2] = C7;
        this.strokePaint.setAntiAlias(true);
        setStyle(Paint.Style.STROKE, color, dpConvert.convertDpToPixel(4, context));
        this.setAlpha(255);
        this.mColor = color;
        mTextPaint = new Paint();
        mTextPaint.setTextSize(30);
        mTextPaint.setTextScaleX(0.8f);
        mTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf"));
        mTextPaint.setColor(color);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(color);
        // Alpha 0 makes the touch square drawn in drawBody invisible, while it still defines where
        // the shape can be grabbed.
        this.fillPaint.setAlpha(0);
        this.highlightPaint.setAntiAlias(true);
        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint.setColor(color);
        this.highlightPaint.setAlpha(255);
    }

    @Override
    public void doDraw(Canvas canvas) {
        drawBody(canvas);
        drawOverlay(canvas);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
    }

    /**
     * Returns the direction from the vertex to the given point in whole degrees, counterclockwise
     * from the positive x axis. dy is vertex minus point because screen y grows downward. The
     * double is truncated, not rounded, so 26.57 becomes 26.
     */
    private int angleOf(float vertexX, float point1X, float vertexY, float point1Y) {
        PointF vertex = new PointF(vertexX, vertexY);
        PointF point = new PointF(point1X, point1Y);

        double dx = point.x - vertex.x;
        double dy = vertex.y - point.y;

        double inDegrees = Math.toDegrees(Math.atan2(dy, dx));

        // Map to 0..360 degrees, 0 degrees at 3 o'clock and 90 at 12 o'clock
        if (inDegrees < 0)
            inDegrees += 360;

        return (int) inDegrees;
    }



    @Override
    protected void drawBody(Canvas canvas) {

        // Both arm directions are measured from the vertex, points[5].
        int angle_1 = angleOf(this.points[5].x,this.points[4].x,this.points[5].y,this.points[4].y);
        int angle_2 = angleOf(this.points[5].x,this.points[6].x,this.points[5].y,this.points[6].y);
        Path path1 = new Path();
        path1.moveTo( this.points[4].x,  this.points[4].y);
        path1.lineTo( this.points[5].x,  this.points[5].y);
        path1.lineTo(  this.points[6].x,  this.points[6].y);
        canvas.drawPath(path1, this.strokePaint);
        RectF rectf = new RectF( this.points[0].x,  this.points[0].y,  this.points[2].x, this.points[2].y);
        canvas.drawRect(rectf, this.fillPaint);
        // The label is the counterclockwise sweep from the second arm to the first, kept in 0 to
        // 359 by adding 360 before the modulo. Vertex (200, 500) with arms at (400, 400) and (400,
        // 600) gives 26 and 333, so (360 + 26 - 333) % 360 = 53, shown as 53 followed by a degree
        // sign.
        String value=""+(360 + angle_1 - angle_2) % 360+'\u00B0';
        // The text starts 80 px left of the vertex, with its baseline at the vertex height.
        canvas.drawText( value,this.points[5].x-80,this.points[5].y, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.strokePaint.setAlpha(alpha);
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setStyle(Paint.Style style, int strokeColor, float thickness) {
        this.strokePaint.setColor(strokeColor);
        this.strokePaint.setStyle(style);
        this.strokePaint.setStrokeWidth(thickness);
    }

    @Override
    public boolean isTouchArea(float x, float y) {
        // Only the square from corner 0 to corner 2 counts, so a touch on an arm outside it
        // misses.
        RectF rectf = new RectF( this.points[0].x,  this.points[0].y,  this.points[2].x, this.points[2].y);
        return rectf.contains(x,y);
    }

    @Override
    public boolean isTouchLine(float x, float y) {
        return isTouchArea(x,y);
    }

    @Override
    public boolean isTouchHandle(float x, float y) {
        // Checks the arm ends and the vertex in index order and takes the first within 30 px; a
        // miss stores 99 so that moveHandle does nothing.
        for(int i = 4; i< 7; i++){
            if(   Math.sqrt( Math.pow((this.points[i].x-x), 2)+ Math.pow((this.points[i].y-y),2)) < 30){
                this.handleIndex = i;
                return true;
            }
        }
        this.handleIndex = 99;
        return false;
    }

    @Override
    public void move(float x, float y) {
        // The delta moves corner 0 of the touch square to (x, y), and every point shifts by it, so
        // the shape keeps its form.
        float deltaX = x -  this.points[0].x;
        float deltaY = y -  this.points[0].y;

        this.points[0].offset(deltaX, deltaY);
        this.points[1].offset(deltaX, deltaY);
        this.points[2].offset(deltaX, deltaY);
        this.points[3].offset(deltaX, deltaY);
        this.points[4].offset(deltaX, deltaY);
        this.points[5].offset(deltaX, deltaY);
        this.points[6].offset(deltaX, deltaY);
    }

    @Override
    public void moveHandle(float x, float y) {

        // Handle 5, the vertex, and 99 fall to default and change nothing; only the arm ends move
        // here, and the touch square stays where it is.
        switch( this.handleIndex){
            case 4: // first arm end
                this.points[this.handleIndex].set(x,y);
                break;
            case 6: // second arm end
                this.points[this.handleIndex].set(x,y);
                break;
            default:
                break;
        }
    }

    public void init(Context mContext, float startX, float startY, float endX, float endY, int color, int type) {
        // points[4] and points[6] are the arm ends, points[5] is the vertex;
        // points[0..3] are the corners of the touch rectangle around the vertex.
        this.points = new PointF[7];
        this.points[4] = new PointF(startX, startY);
        // The vertex lies endX to the left of the start and half of endY below it, and the second
        // arm end lies endY straight below the start.
        this.points[5] = new PointF(startX - endX, startY + endY / 2);
        this.points[6] = new PointF(startX, startY + endY);

        PointF C5 = new PointF(this.points[5].x - mFillRectDecision, this.points[5].y - mFillRectDecision);
        PointF C6 = new PointF(this.points[5].x + mFillRectDecision, this.points[5].y - mFillRectDecision);
        PointF C8 = new PointF(this.points[5].x - mFillRectDecision, this.points[5].y + mFillRectDecision);
        PointF C7 = new PointF(this.points[5].x + mFillRectDecision, this.points[5].y + mFillRectDecision);

        this.points[0] = C5;
        this.points[1] = C6;
        this.points[3] = C8;
        this.points[2] = C7;
        this.strokePaint.setAntiAlias(true);

        // A stored thickness under 1, including the default 0 when the key is missing, falls back
        // to a 2 dp stroke.
        SharedPreferences defaultPreferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        float thickness = defaultPreferences.getFloat("shapeThickness", 0);
        if(thickness<1){
            setStyle(Paint.Style.STROKE , color, dpConvert.convertDpToPixel(2,mContext));
        }
        else{
            setStyle(Paint.Style.STROKE , color, dpConvert.convertDpToPixel(thickness,mContext));
        }
        this.setAlpha(255);
        this.mColor = color;
        mTextPaint = new Paint();
        mTextPaint.setTextSize(50);
        mTextPaint.setTextScaleX(1.f);
        mTextPaint.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/KelsonSansBoldRU.otf"));
        mTextPaint.setColor(color);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.TRANSPARENT);
        this.fillPaint.setAlpha(0);
        this.highlightPaint.setAntiAlias(true);
        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint.setColor(color);
        this.highlightPaint.setAlpha(255);

    }

    /**
     * Width of the touch square, which is 160 px as built by both init and the three-point
     * constructor.
     */
    public float getW(){
        return this.points[1].x - this.points[0].x;
    }

    public float getX(){
        return this.points[0].x;
    }

    public float getY(){
        return this.points[0].y;
    }

    public Angle( Context context, float x, float y, float w, float h, int color, int type){
        super();

        // The context is stored before init runs.
        this.mContext = context;

        init(context,x,y,w,h,color,type);
    }

}
