/*
 * Zooms and pans its first child with pinch, drag and an optional double tap, and turns a finger
 * held at the left or right edge into repeated seek calls. One touch listener sorts each event by
 * position: the middle half of the height within 70 px of the right or left edge starts or stops a
 * seek handler, and any other touch drives the scale detector and drag state. Scale changes come
 * back through onScale, and after each zoom or drag event the translation is clamped and applied
 * to the child. Held seeks repost a runnable every 200 ms until the finger lifts or the gesture is
 * cancelled.
 */
package com.HBiSoft.ProGolf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.HBiSoft.ProGolf.Player.SeekListener;

public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

    private static final String TAG = "ZoomLayout";
    /**
     * onScale keeps the scale between these bounds, and a drag starts only when the scale is above
     * MIN_ZOOM.
     */
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;
    SeekListener seekListener;
    Runnable forwardRunnable;
    Runnable backwardRunnable;
    private Mode mode = Mode.NONE;
    private float scale = 1.0f;
    /**
     * 0 means no factor is recorded yet, so the next onScale applies its factor without
     * comparison.
     */
    private float lastScaleFactor = 0f;
    // Where the finger first  puts down.
    private float startX = 0f;
    private float startY = 0f;
    // How much to translate the child view.
    private float dx = 0f;
    private float dy = 0f;
    /**
     * Offset at the end of the last gesture, so the next drag resumes from it instead of jumping
     * back to the centre.
     */
    private float prevDx = 0f;
    private float prevDy = 0f;
    /**
     * Copies of the latest translation, returned by getmXref and getmYref.
     */
    float xRef = 0, yRef = 0;
    /**
     * A double tap is a second ACTION_DOWN within 300 ms of the first, measured against time.
     */
    private boolean firstTouch = false;
    private long time = System.currentTimeMillis();
    /**
     * True while a double-tap zoom is active, so the next double tap resets the scale to 1.
     */
    private boolean restore = false;
    float viewWidth = 0, viewHeight = 0;
    /**
     * Non-null only while a seek repeats; releasing removes the posted runnable and sets both
     * handler and runnable back to null.
     */
    Handler forwardHandler = null;
    Handler backwardHandler = null;
    boolean forwardHeld = false;
    boolean backwardHeld = false;
    Context context;
    public ZoomLayout(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    /**
     * Only the first child is transformed; the scale and translation are applied together after
     * each change.
     */
    private void applyScaleAndTranslation() {
        child().setScaleX(scale);
        child().setScaleY(scale);
        child().setTranslationX(dx);
        child().setTranslationY(dy);
    }

    private View child() {
        return getChildAt(0);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        this.context = context;
        // Create our ScaleGestureDetector
        final ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(context, this);

        setOnTouchListener((v, ev) -> {
            // Size is read on every event so the zones follow layout changes; before layout both
            // are 0 and events are consumed without any effect.
            setViewWidthHeight();
            try {
                float x = ev.getX();
                float y = ev.getY();

                if (viewWidth != 0 || viewHeight != 0) {
                    // Example: an 800×1080 view gives h_top 200 and h_bottom 600, so the forward
                    // zone is y between 200 and 600 with x above 1010, and the backward zone the
                    // same band with x below 70.
                    float h_top = viewHeight / 4;
                    float h_bottom = 3 * h_top;
                    float w = viewWidth - 70;

                    // Holding near the right edge seeks forward, near the left edge seeks backward
                    if (y > h_top && y < h_bottom && x > w && seekListener != null) {
                        if (!backwardHeld) {
                            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    forwardHeld = false;
                                    if (forwardHandler != null) {
                                        forwardHandler.removeCallbacks(forwardRunnable);
                                        forwardHandler = null;
                                        forwardRunnable = null;
                                    }
                                    backwardHeld = false;
                                    if (backwardHandler != null) {
                                        backwardHandler.removeCallbacks(backwardRunnable);
                                        backwardHandler = null;
                                        backwardRunnable = null;
                                    }
                                    return true;

                                case MotionEvent.ACTION_DOWN:
                                    forwardHeld = true;
                                    forwardHandler = new Handler();
                                    forwardRunnable = new ForwardSeekRunnable(this);
                                    // Zero delay makes the first seek happen at once; the runnable
                                    // then reposts itself.
                                    forwardHandler.postDelayed(forwardRunnable, 0);
                                    return true;
                            }
                        }
                    } else if (y > h_top && y < h_bottom && x < 70&& seekListener != null) {
                        if (!forwardHeld) {
                            switch (ev.getAction()) {
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    backwardHeld = false;
                                    if (backwardHandler != null) {
                                        backwardHandler.removeCallbacks(backwardRunnable);
                                        backwardHandler = null;
                                        backwardRunnable = null;
                                    }
                                    forwardHeld = false;
                                    if (forwardHandler != null) {
                                        forwardHandler.removeCallbacks(forwardRunnable);
                                        forwardHandler = null;
                                        forwardRunnable = null;
                                    }
                                    return true;

                                case MotionEvent.ACTION_DOWN:
                                    backwardHeld = true;
                                    // remove backwardHandler callbacks if set
                                    if (backwardHandler != null) {
                                        backwardHandler.removeCallbacks(backwardRunnable);
                                        backwardHandler = null;
                                        backwardRunnable = null;
                                    }
                                    backwardHandler = new Handler();
                                    backwardRunnable = new BackwardSeekRunnable(this);
                                    backwardHandler.postDelayed(backwardRunnable, 0);
                                    return true;
                            }
                        }
                    } else {
                        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:

                                // When the "doubleTapZoom" setting is not "yes", a quick second
                                // tap does nothing and does not restart the 300 ms timer.
                                if (firstTouch && (System.currentTimeMillis() - time) <= 300) {

                                    SharedPreferences sharedPreferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                                    String index = sharedPreferences.getString("doubleTapZoom", "");
                                    if (index.equals("yes")) {
                                        if (restore) {
                                            scale = 1F;
                                            restore = false;
                                        } else {
                                            // Example: from scale 1 a double tap gives 2, and the
                                            // next double tap resets to 1.
                                            scale *= 2f;
                                            restore = true;
                                        }
                                        mode = Mode.ZOOM;
                                        firstTouch = false;
                                        break;
                                    }
                                } else {
                                    if (scale > MIN_ZOOM) {
                                        mode = Mode.DRAG;
                                        // Subtracting the previous offset lets the drag continue
                                        // from it: with prevDx 40 and a touch at x 300, startX is
                                        // 260, and moving to 350 gives dx 90.
                                        startX = ev.getX() - prevDx;
                                        startY = ev.getY() - prevDy;
                                    }
                                    firstTouch = true;
                                    time = System.currentTimeMillis();
                                }
                                break;

                            case MotionEvent.ACTION_MOVE:

                                if (mode == Mode.DRAG) {
                                    dx = ev.getX() - startX;
                                    dy = ev.getY() - startY;
                                }
                                xRef = dx;
                                yRef = dy;
                                // If a seek is still held and the finger drifts into the middle
                                // area, the listener returns false and leaves the event unhandled.
                                if (forwardHeld || backwardHeld) {
                                    Log.e("kjhgjhg", "khjgkjhjkghfjhgdjfkhgkhjgkhjgjhgdjhdjhfkjhgkjhkljhkjd");
                                    return false;
                                }
                                break;
                            case MotionEvent.ACTION_POINTER_DOWN:
                                mode = Mode.ZOOM;
                                break;
                            // A cancelled gesture ends as a lifted finger does, held seek included.
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                if (forwardHeld || backwardHeld) {
                                    backwardHeld = false;
                                    if (backwardHandler != null) {
                                        backwardHandler.removeCallbacks(backwardRunnable);
                                        backwardHandler = null;
                                        backwardRunnable = null;
                                    }
                                    forwardHeld = false;
                                    if (forwardHandler != null) {
                                        forwardHandler.removeCallbacks(forwardRunnable);
                                        forwardHandler = null;
                                        forwardRunnable = null;
                                    }
                                }
                                Log.i(TAG, "UP");
                                mode = Mode.NONE;
                                // Saved so the next drag starts from the current offset.
                                prevDx = dx;
                                prevDy = dy;
                                xRef = dx;
                                yRef = dy;
                                break;

                            case MotionEvent.ACTION_POINTER_UP:
                                mode = Mode.NONE;
                                break;
                        }
                        // The detector sees every middle-area event so it can follow both pointers
                        // through a pinch and call onScale.
                        mScaleDetector.onTouchEvent(ev);
                        // Clamp the translation so the scaled child stays within bounds
                        if ((mode == Mode.DRAG && scale >= MIN_ZOOM) || mode == Mode.ZOOM) {
                            // Stops a scrolling parent from taking over the gesture while zooming
                            // or dragging.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            // Equal to width × (scale − 1) / 2: a 1000 px child at scale 2 gives
                            // (1000 − 500) / 2 × 2 = 500, so dx stays within ±500; at scale 1 both
                            // limits are 0 and the child stays centred.
                            float maxDx = (child().getWidth() - (child().getWidth() / scale)) / 2 * scale;
                            float maxDy = (child().getHeight() - (child().getHeight() / scale)) / 2 * scale;
                            dx = Math.min(Math.max(dx, -maxDx), maxDx);
                            dy = Math.min(Math.max(dy, -maxDy), maxDy);
                            xRef = dx;
                            yRef = dy;
                            applyScaleAndTranslation();
                        }
                    }
                }

            } catch (Exception e) {
                // Errors are printed and the event is still reported as consumed.
                e.printStackTrace();
            }
            return true;
        });
    }

    public float getmXref() {
        return xRef;
    }


    public float getmYref() {
        return yRef;
    }

    /**
     * Multiplies the scale by each reported factor and clamps it: at scale 3.5 a factor of 1.2
     * gives 4.2, stored as 4.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        Log.i(TAG, "onScale" + scaleFactor);

        // A factor whose sign differs from the last applied one is skipped and resets
        // lastScaleFactor to 0, so the following factor applies again.
        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            scale *= scaleFactor;
            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
            lastScaleFactor = scaleFactor;
        } else {
            lastScaleFactor = 0;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.i(TAG, "onScaleBegin");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.i(TAG, "onScaleEnd");
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Records the current laid-out size, which the touch listener uses to place the seek zones.
     */
    public void setViewWidthHeight() {
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
    }


    // Repeatedly seeks forward every 200 ms while the right edge is held
    private static class ForwardSeekRunnable implements Runnable {
        /**
         * Static nested class with an explicit reference, so the runnable reaches the listener and
         * handler through this field.
         */
        final ZoomLayout zoomLayout;

        ForwardSeekRunnable(ZoomLayout zoomLayout) {
            this.zoomLayout = zoomLayout;
        }

        @Override
        public void run() {
            zoomLayout.seekListener.SeekFoward();
            // Reposts itself on the same handler; the loop ends only when removeCallbacks runs on
            // release.
            zoomLayout.forwardHandler.postDelayed(this, 200);
        }
    }

    // Repeatedly seeks backward every 200 ms while the left edge is held
    private static class BackwardSeekRunnable implements Runnable {
        final ZoomLayout zoomLayout;

        BackwardSeekRunnable(ZoomLayout zoomLayout) {
            this.zoomLayout = zoomLayout;
        }

        @Override
        public void run() {
            // The backward handler is likewise reposted every 200 ms until the finger lifts.
            zoomLayout.seekListener.SeekBackward();
            zoomLayout.backwardHandler.postDelayed(this, 200);
        }
    }

    /**
     * NONE ignores movement, DRAG moves the child with the finger, and ZOOM marks a pinch or
     * double tap so the clamp and apply step still runs.
     */
    private enum Mode {
        NONE,
        DRAG,
        ZOOM
    }
}
