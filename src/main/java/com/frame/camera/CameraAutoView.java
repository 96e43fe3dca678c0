/*
 * Turns touches over the camera into zoom and focus requests for a GestureListener, and draws a
 * green ring where a tap asks to focus. Every event first goes to a ScaleGestureDetector, whose
 * callback marks the gesture as a pinch and passes the scale factor on. A finger lift that ended
 * no pinch becomes a focus area centred on the lift point, but only between onStart and onStop and
 * with a listener set. The ring stays until hideFocus, resetFocus or onStop clears it.
 */
package com.frame.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The touch layer over the camera: a pinch zooms, a tap focuses there and shows a focus ring
 * until the focus result comes.
 */
public class CameraAutoView extends View {

	public interface GestureListener {
		void onScale(View view, MotionEvent event, float scaleFactor);

		void onFocusArea(View view, MotionEvent event, RectF area);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector scaleDetector;
	private GestureListener listener;
	private RectF focusRect;
	private boolean started;
	private boolean scaling;

	public CameraAutoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.GREEN);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scaling = true;
				if (listener != null) {
					// The event passed is always null here, so a listener must not read it on a
					// pinch.
					listener.onScale(CameraAutoView.this, null, detector.getScaleFactor());
				}
				return true;
			}
		});
	}

	public void setOnTouchOrOnClickListener(GestureListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Each new gesture clears the pinch flag, so the lift that ends a pinch is not also
			// taken as a tap.
			scaling = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && !scaling && started && listener != null) {
			// The square's half side is 60 dp: at a density of 2 it is 120 px, so a lift at (300,
			// 400) gives the area 180,280 to 420,520.
			float half = 60 * getResources().getDisplayMetrics().density;
			focusRect = new RectF(event.getX() - half, event.getY() - half, event.getX() + half, event.getY() + half);
			invalidate();
			listener.onFocusArea(this, event, focusRect);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (focusRect != null) {
			canvas.drawOval(focusRect, paint);
		}
	}

	/** The preview surface started: taps focus from now on. */
	public void onStart() {
		started = true;
	}

	public void onStop() {
		started = false;
		resetFocus();
	}

	/** Focused: the ring goes. */
	public void hideFocus() {
		focusRect = null;
		invalidate();
	}

	/** Not focused: the ring goes, a new tap may try again. */
	public void resetFocus() {
		focusRect = null;
		invalidate();
	}
}
