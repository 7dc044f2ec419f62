// Replacement for the PhotoView library, which no registry serves here: an ImageView that shows its
// picture fitted and centred and zooms it between the given scale levels, by pinching and by
// setScale (about a focal point), and pans it while zoomed. Taps go to the double-tap listener set
// with setOnDoubleTapListener, which replaces the built-in taps, so the photo-tap and outside-
// photo-tap listeners that ImageViewer also sets are never called.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public interface OnPhotoTapListener {
        /** x and y are the tap's place on the picture, from 0 to 1. */
        void onPhotoTap(ImageView view, float x, float y);
    }

    public interface OnOutsidePhotoTapListener {
        void onOutsidePhotoTap(ImageView imageView);
    }

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private float minScale = 1.0f;
    private float maxScale = 3.0f;
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        // Only dragging pans the picture here; a fling stops at once instead of carrying on as it
        // does in PhotoView.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(minScale, Math.min(maxScale, getScale() * detector.getScaleFactor()));
                setScale(scale, detector.getFocusX(), detector.getFocusY(), false);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinch.onTouchEvent(event);
        if (!pinch.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    /** Replaces the built-in single and double taps. */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestures.setOnDoubleTapListener(listener);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
    }

    /**
     * mediumScale is ignored here, and the levels are taken in any order; PhotoView uses the
     * medium level for its double-tap zoom and throws unless minimum < medium < maximum.
     */
    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        minScale = minimumScale;
        maxScale = maximumScale;
    }

    /** The zoom over the fitted picture: 1 when it is not zoomed. */
    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms to scale, keeping the picture's point under (focalX, focalY) in place. */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        // animate is ignored and scale is not checked against the scale levels here, whereas
        // PhotoView animates when asked and throws for a scale outside them.
        float factor = scale / getScale();
        zoomMatrix.postScale(factor, factor, focalX, focalY);
        apply();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Fits the picture into the view, centred, not zoomed. */
    private void fit() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        zoomMatrix.reset();
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        apply();
    }

    /** Shows base x zoom, kept so that a zoomed picture covers the view and a smaller one stays centred. */
    private void apply() {
        Matrix display = new Matrix(baseMatrix);
        display.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            display.mapRect(rect);
            float dx = shift(rect.left, rect.right, getWidth());
            float dy = shift(rect.top, rect.bottom, getHeight());
            zoomMatrix.postTranslate(dx, dy);
            display.postTranslate(dx, dy);
        }
        setImageMatrix(display);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
