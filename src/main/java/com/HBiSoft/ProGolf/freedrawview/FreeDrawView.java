/*
 * Records touch points into strokes, keeps finished strokes in strokes and undone ones in undone,
 * and redraws them all on each draw. A stroke begins on ACTION_DOWN with its own Paint, built from
 * the colour and width set at that moment, and grows on each move. On ACTION_UP it is kept, undone
 * is cleared and both counts are reported. Both undo methods move strokes from strokes to undone
 * and report the new counts. On resize, every point of both lists is scaled to the new size.
 */
package com.HBiSoft.ProGolf.freedrawview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Free-hand drawing over the video. Each stroke keeps the colour and width that were set when it
 * began; undone strokes are kept for the redo count. Touches are ignored while disabled.
 */
public class FreeDrawView extends View {
    private static class Stroke {
        /**
         * Never empty once created, since ACTION_DOWN adds the first point; drawStroke relies on
         * this.
         */
        final List<Point> points = new ArrayList<>();
        /**
         * Built when the stroke starts, so later setPaintColor or setPaintWidthPx calls leave
         * existing strokes as they were.
         */
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    /**
     * The stroke under the finger, or null when no touch is in progress.
     */
    private Stroke current;
    private int paintColor = Color.BLACK;
    /**
     * Defaults to 4 dp through FreeDrawHelper, which takes no Context.
     */
    private float paintWidth = FreeDrawHelper.convertDpToPixels(4);
    private PathDrawnListener pathDrawnListener;
    private PathRedoUndoCountChangeListener countListener;

    public FreeDrawView(Context context) {
        super(context);
    }

    public FreeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaintColor(int color) {
        // Affects only strokes started after this call.
        paintColor = color;
    }

    public void setPaintWidthPx(float widthPx) {
        paintWidth = widthPx;
    }

    public void setOnPathDrawnListener(PathDrawnListener listener) {
        pathDrawnListener = listener;
    }

    public void setPathRedoUndoCountChangeListener(PathRedoUndoCountChangeListener listener) {
        countListener = listener;
    }

    public void undoLast() {
        if (!strokes.isEmpty()) {
            // The most recent stroke goes last into undone.
            undone.add(strokes.remove(strokes.size() - 1));
            countsChanged();
        }
    }

    public void undoAll() {
        // Walking from the end puts strokes into undone newest first, the same order that repeated
        // undoLast calls would give.
        for (int i = strokes.size() - 1; i >= 0; i--) {
            undone.add(strokes.remove(i));
        }
        // Counts are reported even when there was nothing to undo.
        countsChanged();
    }

    private void countsChanged() {
        invalidate();
        if (countListener != null) {
            // The undo count is the number of strokes drawn, and the redo count is the number of
            // strokes undone.
            countListener.onUndoCountChanged(strokes.size());
            countListener.onRedoCountChanged(undone.size());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets the touch go to views behind this one.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The colour's own alpha is passed along with the colour.
                current = new Stroke(FreeDrawHelper.createConfiguredPaint(paintColor, Color.alpha(paintColor), paintWidth, false));
                current.points.add(new Point(event.getX(), event.getY()));
                if (pathDrawnListener != null) {
                    pathDrawnListener.onPathStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no stroke in progress is declined.
                if (current == null) {
                    return false;
                }
                // A MOVE event batches earlier positions; adding them first keeps fast strokes
                // smooth instead of cut into long straight segments.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    current.points.add(new Point(event.getHistoricalX(i), event.getHistoricalY(i)));
                }
                current.points.add(new Point(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                if (current == null) {
                    return false;
                }
                // The lift point is kept too, so a tap with no move still has two equal points.
                current.points.add(new Point(event.getX(), event.getY()));
                strokes.add(current);
                current = null;
                // A new stroke ends what could be redone.
                undone.clear();
                countsChanged();
                if (pathDrawnListener != null) {
                    pathDrawnListener.onNewPathDrawn();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped rather than kept, and no counts change.
                current = null;
                break;
        }
        // Redraws after every handled event so the stroke in progress follows the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            drawStroke(canvas, stroke);
        }
        // The stroke in progress is drawn over the kept strokes.
        if (current != null) {
            drawStroke(canvas, current);
        }
    }

    private void drawStroke(Canvas canvas, Stroke stroke) {
        Point first = stroke.points.get(0);
        if (FreeDrawHelper.allPointsEqual(stroke.points)) {
            // A tap leaves a dot as wide as the line.
            Paint dot = new Paint(stroke.paint);
            // Styles a copy, so the stroke's own Paint keeps its style for later draws.
            FreeDrawHelper.setFillStyle(dot);
            // The radius is half the stroke width, so a 12 px line leaves a 12 px wide dot.
            canvas.drawCircle(first.x, first.y, stroke.paint.getStrokeWidth() / 2, dot);
            return;
        }
        Path path = new Path();
        path.moveTo(first.x, first.y);
        for (int i = 1; i < stroke.points.size(); i++) {
            path.lineTo(stroke.points.get(i).x, stroke.points.get(i).y);
        }
        canvas.drawPath(path, stroke.paint);
    }

    /**
     * Strokes follow the view when it is resized (ResizeBehaviour.FIT_XY), so they stay over the
     * same part of the video.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout has no old size to scale from, and dividing by a zero old size would
        // fail.
        if (oldw == 0 || oldh == 0) {
            return;
        }
        List<Stroke> all = new ArrayList<>(strokes);
        all.addAll(undone);
        for (Stroke stroke : all) {
            for (Point p : stroke.points) {
                // E.g. a width change from 500 to 1000 moves x 100 to 200; the stroke in progress
                // is not scaled.
                p.x = p.x * w / oldw;
                p.y = p.y * h / oldh;
            }
        }
    }
}
