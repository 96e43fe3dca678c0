/*
 * Draws a needle gauge over the vumeter drawable, with the needle angle following the recorder's
 * amplitude. Each onDraw reads getAmplitude and maps it linearly from 0..32768 onto the range
 * pi/8..7pi/8. The needle jumps up at once but falls by at most 0.18 rad per frame. The view
 * redraws itself every 70 ms while a recorder is attached.
 */
package com.frame.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.frame.network.R;

public class VUMeter extends View {
	float angle;
	Paint foregroundPaint, shadowPaint;
	AudioRecorderPlayer recorder;

	public VUMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VUMeter(Context context) {
		super(context);
		init(context);
	}

	void init(Context context) {
		setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.vumeter));

		foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		foregroundPaint.setColor(0xFFFFFFFF);

		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setColor(Color.argb(60, 0, 0, 0));

		recorder = null;
		angle = 0f;
	}

	public void setRecorder(AudioRecorderPlayer recorder) {
		this.recorder = recorder;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float minTheta = (float) (Math.PI / 8); // 22.5°
		float maxTheta = (float) (7 * Math.PI / 8); // 157.5°
		float angleNew = minTheta;
		if (recorder != null) {
			float amp = recorder.getAmplitude();
			// E.g. amplitude 16384 gives pi/8 + 0.5 * 3pi/4 = pi/2, an upright needle; when the
			// recorder is attached but not recording, the amplitude is 0, so the target is
			// minTheta.
			angleNew = minTheta + amp * (maxTheta - minTheta) / 32768;
		}

		if (angleNew > angle)
			angle = angleNew;
		else
			angle = Math.max(angleNew, angle - 0.18f);
		// Keeps the needle at or below maxTheta if the amplitude reaches 32768 or more.
		angle = Math.min(maxTheta, angle);

		float center = 3.5f + 10; // radius + margin of the painted VU
									// background
		float width = getWidth();
		float height = getHeight();

		float bottom = height - center;
		float top = (4 * height / 5);
		float h = top;
		// cos is positive below pi/2, so the tip x2 lies left of the pivot there and moves right
		// of it past pi/2; the pivot sits at the horizontal centre, center pixels above the bottom
		// edge.
		float w = h * (float) Math.cos(angle);
		float x2 = width / 2 - w;
		float y2 = bottom - h * (float) Math.sin(angle);

		// The shadow is the same needle and pivot shifted 2 px right and down, drawn first so the
		// white needle covers it.
		canvas.drawLine(x2 + 2, y2 + 2, width / 2 + 2, bottom + 2, shadowPaint);
		canvas.drawCircle(width / 2 + 2, bottom + 2, 3.5f, shadowPaint);

		canvas.drawLine(x2, y2, width / 2, bottom, foregroundPaint);
		canvas.drawCircle(width / 2, bottom, 3.5f, foregroundPaint);
		// With no recorder the loop ends after this frame, so the needle drops at most one 0.18
		// step toward minTheta and stays there.
		if (recorder != null)
			postInvalidateDelayed(70);
	}
}
