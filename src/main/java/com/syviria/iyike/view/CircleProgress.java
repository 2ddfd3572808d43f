/*
 * Draws a ring progress indicator sized to the view's shorter side: a full light-grey circle as
 * the track and a blue arc over it. setMainProgress stores the percentage and invalidates the view
 * so onDraw repaints the arc.
 */
package com.syviria.iyike.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syviria.iyike.R;

/**
 * 环形下载进度条, progress 0-100.
 */
public class CircleProgress extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private int mProgress = 0;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setMainProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight());
		float stroke = size / 10f;
		// The stroke is centred on the oval's edge, so the oval is inset by half a stroke on each
		// side; e.g. a 200x100 view gives size 100, stroke 10 and an oval from (55,5) to (145,95).
		float left = (getWidth() - size + stroke) / 2;
		float top = (getHeight() - size + stroke) / 2;
		mOval.set(left, top, left + size - stroke, top + size - stroke);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(getResources().getColor(R.color.blue));
		// The arc starts at -90 degrees, the top of the ring, and sweeps clockwise; progress 25
		// sweeps 90 degrees.
		canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mPaint);
	}
}
