package com.HBiSoft.ProGolf.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public abstract class mSelectedShape  {
	// Properties
	int shapeType = 0;
	/**
	 * Subclasses must fill this before startDrag, drag or any hit test runs.
	 */
	PointF[] points;
	Paint strokePaint = new Paint();
	Paint fillPaint= new Paint();
	Paint highlightPaint = new Paint();
	/**
	 * 99 means no handle is selected.
	 */
	int handleIndex = 99;

	// Transient - offset of the first point relative to touch point
	private float mDx;
	private float mDy;

    mSelectedShape() {

    }

	/**
	 * Draw the shape itself.
	 */
	protected abstract void drawBody(Canvas canvas);

	/**
	 * Draw any extra bits (e.g. the handles)
	 */
	protected abstract void drawOverlay(Canvas canvas);

	/**
	 * Handle a drag relative to the start point
	 *
	 * @param dx current touch x
	 * @param dy current touch y
	 */
	void drag(float dx, float dy) {
		// This gives the position points[0] must take to keep its starting offset from the finger.
		// startDrag must run first; otherwise the offsets are 0 and the first point jumps to the
		// touch.
		move(dx - mDx, dy - mDy);
	}

    public abstract int getColor();

	/**
	 * Check whether the touch point is inside an interactive area.
	 */
	public abstract boolean isTouchArea(float eventX, float eventY);

	/**
	 * Check whether one of the handles has been hit.
	 */
	public abstract boolean isTouchHandle(float eventX, float eventY);

	/**
	 * Check whether the touch point is inside the line
	 * @param eventX The touch x location
	 * @param eventY The touch y location
	 */
	public abstract boolean isTouchLine(float eventX, float eventY);

	/**
	 * Perform a move operation.
	 *
	 * @param x the new position
	 * @param y
	 */
	public abstract void move(float x, float y);

	/**
	 * Move a selection handle.
	 *
	 * @param x the new handle position;
	 * @param y
	 */
	public abstract void moveHandle(float x, float y);

	/**
	 * Set a transparent 'alpha' value.
	 *
	 * @param alpha The new transparency. 0 is totally transparent, 0xff totally
	 *            opaque.
	 */
	public void setAlpha(int alpha) {
	}

	/**
	 * Remember start point of a drag operation.
	 */
	void startDrag(float x, float y) {
		// Example: points[0] at (10, 10) and a touch at (15, 20) give offsets 5 and 10.
		mDx = x - points[0].x;
		mDy = y - points[0].y;
	}

	/**
	 * Draw the shape. This is generally a two-step process: draw the image,
	 * then draw overlays such as the selection indicators.
	 */
	public void doDraw(Canvas canvas) {
		drawBody(canvas);
		drawOverlay(canvas);
	}

	/**
	 * @return true if the stroke paint fills the shape
	 */
		public boolean stroke() {
		return strokePaint.getStyle() == Paint.Style.FILL || strokePaint.getStyle() == Paint.Style.FILL_AND_STROKE ;
	}

}
