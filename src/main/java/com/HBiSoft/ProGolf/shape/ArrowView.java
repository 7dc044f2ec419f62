/*
 * Draws a straight arrow with a filled triangular head along one diagonal of a four-corner box.
 * init sets the direction by type and lays out the corners so the tip lands on the given point.
 * shapeType then tells drawBody which corner is the tail and which is the tip, tells isTouchHandle
 * which two corners act as handles, and tells moveHandle which neighbouring corners to update so
 * the four points stay a rectangle. The paints are set once in init from the stored thickness
 * setting, and drawBody switches the stroke paint to FILL on every draw so the head is filled.
 * Area and line touches both use the central half of the box.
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

import com.HBiSoft.ProGolf.Utils.dpConvert;

public class ArrowView extends mSelectedShape{
    Context mContext;
    private int mColor;


    /**
     * init runs before mContext is assigned, so it works only from its context parameter; mColor
     * is set again here to the same value init stored.
     */
    ArrowView(Context context, float x, float y, float w, float h, int color,int type) {
        super();
        init(context,x,y,w,h,color,type);
        this.mContext = context;
        this.mColor = color;
    }

    @Override
    protected void drawBody(Canvas canvas) {
        // shapeType selects the diagonal of the bounding box the arrow runs along
        if (this.shapeType == 0) {
            // Type 0 runs from tail points[0] to tip points[2]. FILL makes the head path a solid
            // triangle, while drawLine draws the shaft at the stroke width whatever the style.
            this.strokePaint.setStyle(Paint.Style.FILL);
            // With d the vector from tail to tip, the head's back corners are tail + 0.9d plus or
            // minus 0.1 times d turned a quarter. For tail (0, 0) and tip (100, 0), p = (90, -10)
            // and q = (90, 10), so the head is 10 percent of the length long and 20 percent wide.
            float px = 0.9f * (this.points[2].x - this.points[0].x) + (.1f * (this.points[2].y - this.points[0].y)) + this.points[0].x;
            float py = 0.9f * (this.points[2].y - this.points[0].y) - (.1f * (this.points[2].x - this.points[0].x)) + this.points[0].y;
            float x2 = this.points[2].x;
            float y2 = this.points[2].y;
            float qx = 0.9f * (this.points[2].x - this.points[0].x) - (.1f * (this.points[2].y - this.points[0].y)) + this.points[0].x;
            float qy = 0.9f * (this.points[2].y - this.points[0].y) + (.1f * (this.points[2].x - this.points[0].x)) + this.points[0].y;
            // The shaft stops 90 percent of the way along, at (90, 0) in the example, which is the
            // midpoint of the head's back edge.
            float x5 = this.points[2].x - (.1f * (this.points[2].x - this.points[0].x));
            float y5 = this.points[2].y - (.1f * (this.points[2].y - this.points[0].y));
            Path path1 = new Path();
            path1.setFillType(Path.FillType.EVEN_ODD);
            path1.moveTo(px, py);
            path1.lineTo(x2, y2);
            path1.lineTo(qx, qy);
            path1.lineTo(px, py);
            path1.lineTo(px, py);
            path1.close();
            RectF rectf = new RectF(this.points[0].x, this.points[0].y, this.points[2].x, this.points[2].y);
            // The fill paint is transparent, so this rectangle over the whole box draws nothing
            // visible.
            canvas.drawRect(rectf, this.fillPaint);
            canvas.drawLine(this.points[0].x, this.points[0].y, x5, y5, this.strokePaint);
            canvas.drawPath(path1, this.strokePaint);
        } else if (this.shapeType == 1) {
            // Type 1 uses the same geometry from tail points[1] to tip points[3]; the shaft is
            // drawn from the head back to the tail, which gives the same line.
            this.strokePaint.setStyle(Paint.Style.FILL);
            float px = 0.9f * (this.points[3].x - this.points[1].x) + (.1f * (this.points[3].y - this.points[1].y)) + this.points[1].x;
            float py = 0.9f * (this.points[3].y - this.points[1].y) - (.1f * (this.points[3].x - this.points[1].x)) + this.points[1].y;
            float x2 = this.points[3].x;
            float y2 = this.points[3].y;
            float qx = 0.9f * (this.points[3].x - this.points[1].x) - (.1f * (this.points[3].y - this.points[1].y)) + this.points[1].x;
            float qy = 0.9f * (this.points[3].y - this.points[1].y) + (.1f * (this.points[3].x - this.points[1].x)) + this.points[1].y;
            float x5 = this.points[3].x - (.1f * (this.points[3].x - this.points[1].x));
            float y5 = this.points[3].y - (.1f * (this.points[3].y - this.points[1].y));
            Path path1 = new Path();
            path1.setFillType(Path.FillType.EVEN_ODD);
            path1.moveTo(px, py);
            path1.lineTo(x2, y2);
            path1.lineTo(qx, qy);
            path1.lineTo(px, py);
            path1.lineTo(px, py);
            path1.close();
            RectF rectf = new RectF(this.points[0].x, this.points[0].y, this.points[2].x, this.points[2].y);
            canvas.drawRect(rectf, this.fillPaint);
            canvas.drawLine(x5, y5, this.points[1].x, this.points[1].y, this.strokePaint);
            canvas.drawPath(path1, this.strokePaint);
        } else if (this.shapeType == 2) {
            // Type 2 runs from tail points[3] to tip points[1].
            this.strokePaint.setStyle(Paint.Style.FILL);
            float px = 0.9f * (this.points[1].x - this.points[3].x) + (.1f * (this.points[1].y - this.points[3].y)) + this.points[3].x;
            float py = 0.9f * (this.points[1].y - this.points[3].y) - (.1f * (this.points[1].x - this.points[3].x)) + this.points[3].y;
            float x2 = this.points[1].x;
            float y2 = this.points[1].y;
            float qx = 0.9f * (this.points[1].x - this.points[3].x) - (.1f * (this.points[1].y - this.points[3].y)) + this.points[3].x;
            float qy = 0.9f * (this.points[1].y - this.points[3].y) + (.1f * (this.points[1].x - this.points[3].x)) + this.points[3].y;
            float x5 = this.points[1].x - (.1f * (this.points[1].x - this.points[3].x));
            float y5 = this.points[1].y - (.1f * (this.points[1].y - this.points[3].y));
            Path path1 = new Path();
            path1.setFillType(Path.FillType.EVEN_ODD);
            path1.moveTo(px, py);
            path1.lineTo(x2, y2);
            path1.lineTo(qx, qy);
            path1.lineTo(px, py);
            path1.lineTo(px, py);
            path1.close();
            RectF rectf = new RectF(this.points[0].x, this.points[0].y, this.points[2].x, this.points[2].y);
            canvas.drawRect(rectf, this.fillPaint);
            canvas.drawLine(this.points[3].x, this.points[3].y, x5, y5, this.strokePaint);
            canvas.drawPath(path1, this.strokePaint);
        } else if (this.shapeType == 3) {
            // Type 3 runs from tail points[2] to tip points[0]; any other shapeType draws nothing.
            this.strokePaint.setStyle(Paint.Style.FILL);
            float px = 0.9f * (this.points[0].x - this.points[2].x) + (.1f * (this.points[0].y - this.points[2].y)) + this.points[2].x;
            float py = 0.9f * (this.points[0].y - this.points[2].y) - (.1f * (this.points[0].x - this.points[2].x)) + this.points[2].y;
            float x2 = this.points[0].x;
            float y2 = this.points[0].y;
            float qx = 0.9f * (this.points[0].x - this.points[2].x) - (.1f * (this.points[0].y - this.points[2].y)) + this.points[2].x;
            float qy = 0.9f * (this.points[0].y - this.points[2].y) + (.1f * (this.points[0].x - this.points[2].x)) + this.points[2].y;
            float x5 = this.points[0].x - (.1f * (this.points[0].x - this.points[2].x));
            float y5 = this.points[0].y - (.1f * (this.points[0].y - this.points[2].y));
            Path path1 = new Path();
            path1.setFillType(Path.FillType.EVEN_ODD);
            path1.moveTo(px, py);
            path1.lineTo(x2, y2);
            path1.lineTo(qx, qy);
            path1.lineTo(px, py);
            path1.lineTo(px, py);
            path1.close();
            RectF rectf = new RectF(this.points[0].x, this.points[0].y, this.points[2].x, this.points[2].y);
            canvas.drawRect(rectf, this.fillPaint);
            canvas.drawLine(x5, y5, this.points[2].x, this.points[2].y, this.strokePaint);
            canvas.drawPath(path1, this.strokePaint);
        }
    }

    @Override
    public void doDraw(Canvas canvas){
        drawBody(canvas);
        drawOverlay(canvas);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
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
    public boolean stroke() {
        // Reports true when the stroke paint fills. That holds after init sets FILL_AND_STROKE and
        // after drawBody sets FILL, while a later setStyle with STROKE makes it false.
        boolean bStroke = false;
        if(this.strokePaint.getStyle()== Paint.Style.FILL || this.strokePaint.getStyle()==Paint.Style.FILL_AND_STROKE)
            bStroke = true;
        return bStroke;
    }

    @Override
    public boolean isTouchArea(float x, float y) {
        float left = this.points[0].x;
        float top = this.points[0].y;
        float right = this.points[2].x;
        float bottom = this.points[2].y;
        // Renames corners so that left < right and top < bottom after a handle drag has turned the
        // box inside out. Because moveHandle keeps corners 0 and 1 on one row and 0 and 3 on one
        // column, the opposite corner pair then holds the true extremes.
        if (left > right && top < bottom) {
            // if rectangle flipped about the y-axis
            left = this.points[1].x;
            top = this.points[1].y;
            right = this.points[3].x;
            bottom = this.points[3].y;
        } else if (left < right && top > bottom) {
            // if rectangle flipped about the x-axis
            left = this.points[3].x;
            top = this.points[3].y;
            right = this.points[1].x;
            bottom = this.points[1].y;
        } else if (left > right && top > bottom) {
            // if rectangle flipped about the x-axis and y-axis
            left = this.points[2].x;
            top = this.points[2].y;
            right = this.points[0].x;
            bottom = this.points[0].y;

        }

        // A box thinner than 20 px on either axis is widened by 10 px on each side, so a flat
        // horizontal or vertical arrow can still be hit.
        if ((right-left)<20)
        {
            left=left-10;
            right=right+10;

        }

        if ((bottom-top)<20)
        {
            top=top-10;
            bottom=bottom+10;
        }

        // Only the central half of the bounding box counts as touch area
        float halfWidth=(right-left)/2f;
        float halfHeight=(bottom-top)/2f;
        float x_cen=left+halfWidth;
        float y_cen=top+halfHeight;
        left=x_cen-(halfWidth/2f);
        top=y_cen-(halfHeight/2f);
        bottom=y_cen+(halfHeight/2f);
        right=x_cen+(halfWidth/2f);

        // The 20 px minimum is applied again because halving can make a side too thin: a 30 px
        // side becomes 15 and is then widened to 35.
        if ((right-left)<20)
        {
            left=left-10;
            right=right+10;

        }

        if ((bottom-top)<20)
        {
            top=top-10;
            bottom=bottom+10;
        }

        RectF rectf = new RectF(left, top, right, bottom);
        return rectf.contains(x,y);
    }



    @Override
    public boolean isTouchHandle(float x, float y) {
        // Scans corners 0 to 3 and takes the first within 50 px. The hit corner is then mapped
        // onto one end of the arrow's diagonal, so types 1 and 2 end with handle 1 or 3, and types
        // 0 and 3 end with handle 0 or 2. For example, touching corner 0 of a type 1 arrow grabs
        // handle 1.
        for(int i = 0; i< 4; i++){
            if(   Math.sqrt( Math.pow((this.points[i].x-x), 2)+ Math.pow((this.points[i].y-y),2)) < 50){
                this.handleIndex = i;
                if((this.shapeType==2)||(this.shapeType==1))
                {
                    if(i==2) this.handleIndex =3;
                    else if(i==0) this.handleIndex =1;
                }
                else if (i==3)
                {
                    this.handleIndex =2;
                }
                else if (i==1)
                {
                    this.handleIndex =0;
                }
                return true;
            }
        }
        // A miss stores 99, which moveHandle ignores.
        this.handleIndex = 99;
        return false;
    }

    @Override
    public boolean isTouchLine(float x, float y) {
        return isTouchArea(x,y);
    }

    @Override
    public void move(float x, float y) {
        // (x, y) becomes the new position of corner 0, and all four corners shift by the same
        // delta.
        float deltaX = x -  this.points[0].x;
        float deltaY = y -  this.points[0].y;

        this.points[0].offset(deltaX, deltaY);
        this.points[1].offset(deltaX, deltaY);
        this.points[2].offset(deltaX, deltaY);
        this.points[3].offset(deltaX, deltaY);
    }

    @Override
    public void moveHandle(float x, float y) {

        // Each case moves the grabbed diagonal end and copies one coordinate to each adjacent
        // corner. This keeps corners 0 and 3 on one column, 1 and 2 on another, 0 and 1 on one
        // row, and 2 and 3 on another.
        switch( this.shapeType ) {
            case 0:
            case 3: {
                switch( this.handleIndex){
                    case 0: // top left
                    this.points[this.handleIndex].set(x,y);
                    this.points[3].x = x;
                    this.points[1].y = y;
                    break;
                    case 2: // bottom right
                    this.points[this.handleIndex].set(x,y);
                    this.points[1].x = x;
                    this.points[3].y = y;
                    break;
                    default:
                    break;
                }
            }
            break;
            case 1:
            case 2: {
                switch( this.handleIndex){
                    case 1: // top right
                    this.points[this.handleIndex].set(x,y);
                    this.points[2].x = x;
                    this.points[0].y = y;
                    break;
                    case 3: // bottom left
                    this.points[this.handleIndex].set(x,y);
                    this.points[0].x = x;
                    this.points[2].y = y;
                    break;
                    default:
                    break;
                }
            }
            break;
            default:
            break;
        }
    }

    public void init(Context context, float x, float y, float w, float h, int color, int type) {
        // type both sets the direction and decides which way the box extends. In every
        // listed case, the arrow tip starts at (x, y). Any other value leaves all four corners
        // null.
        this.shapeType = type;
        // For positive w and h, the corners go clockwise from top-left: 0 top-left, 1 top-right, 2
        // bottom-right, 3 bottom-left.
        this.points = new PointF[4];
        switch (type) {
            // Type 2: the box extends left and down from the tip, so the arrow points up and to
            // the right.
            case 2: {
                this.points[0] = new PointF(x-w, y);
                this.points[1] = new PointF(x, y);
                this.points[2] = new PointF(x, y+h);
                this.points[3] = new PointF(x-w, y+h);
            } break;
            // Type 3: the box extends right and down from the tip, so the arrow points up and to
            // the left.
            case 3: {
                this.points[0] = new PointF(x, y);
                this.points[1] = new PointF(x + w, y);
                this.points[2] = new PointF(x + w, y + h);
                this.points[3] = new PointF(x, y + h);
            } break;
            // Type 0: the box extends left and up from the tip, so the arrow points down and to
            // the right.
            case 0: {
                this.points[0] = new PointF(x - w, y - h);
                this.points[1] = new PointF(x, y - h);
                this.points[2] = new PointF(x, y);
                this.points[3] = new PointF(x - w, y);
            } break;
            // Type 1: the box extends right and up from the tip, so the arrow points down and to
            // the left.
            case 1: {
                this.points[0] = new PointF(x, y - h);
                this.points[1] = new PointF(x + w, y - h);
                this.points[2] = new PointF(x + w, y);
                this.points[3] = new PointF(x, y);
            } break;
            default:
            break;
        }
        this.strokePaint.setAntiAlias(true);

        // The stroke width is the float stored under shapeThickness in the Settings preferences,
        // in dp. Any value under 1, including the default 0 when nothing is stored, gives 2 dp.
        SharedPreferences defaultPreferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        float thickness = defaultPreferences.getFloat("shapeThickness", 0);
        if(thickness<1){
            setStyle(  Paint.Style.FILL_AND_STROKE, color, dpConvert.convertDpToPixel(2,context));
        }
        else{
            setStyle(Paint.Style.FILL_AND_STROKE, color, dpConvert.convertDpToPixel(thickness,context));
        }
        this.setAlpha(255);
        this.mColor = color;
        // The fill paint is fully transparent, and drawBody still draws the whole box with it.
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.TRANSPARENT);
        this.fillPaint.setAlpha(0);
        this.fillPaint.setAntiAlias(true);

        this.highlightPaint.setAntiAlias(true);
        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint.setColor(color);
        this.highlightPaint.setAlpha(255);

    }
}
