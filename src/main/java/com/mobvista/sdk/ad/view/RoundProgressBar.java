/*
 * setMax and setProgress store their values and call invalidate, and onDraw reads them. It draws a
 * full ring in RING_COLOR, then an arc in PROGRESS_COLOR that starts at -90 degrees, the top, and
 * sweeps progress / max of 360 degrees. The ring width and the default size are converted from dp
 * once, in the constructor.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

/**
 * Round download progress: a ring with an arc over it that grows clockwise from the top as the
 * progress goes from 0 to max.
 */
public class RoundProgressBar extends View {

	private static final int RING_COLOR = Color.WHITE;
	private static final int PROGRESS_COLOR = 0xFF64CA09;

	private int mMax = 100;
	private int mProgress = 0;
	private float mRingWidth;
	private int mDefaultSize;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public RoundProgressBar(Context context) {
		super(context);
		mRingWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		mDefaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRingWidth);
	}

	public void setMax(int max) {
		// The current progress is not clamped again against the new max; a max of 0 or less hides
		// the arc in onDraw.
		this.mMax = max;
		invalidate();
	}

	/**
	 * Values outside 0..max are clamped.
	 */
	public void setProgress(int progress) {
		// With max 100, 150 becomes 100 and -5 becomes 0; with a negative max, min returns that
		// negative value and max then gives 0.
		this.mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	/**
	 * Takes the size the layout gives; with wrap_content it is 40dp square.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mDefaultSize, widthMeasureSpec),
				resolveSize(mDefaultSize, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Half the stroke width is taken off each side so the stroke, which is centred on the
		// circle, stays inside the view; 120 px of content with a 6 px stroke gives radius 57.
		float radius = (Math.min(width, height) - mRingWidth) / 2;
		if (radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		mPaint.setColor(RING_COLOR);
		canvas.drawCircle(cx, cy, radius, mPaint);
		// The check also keeps the division by mMax safe, because mMax is positive here; progress
		// 25 of 100 sweeps 90 degrees, ending at the three o'clock position.
		if (mMax > 0 && mProgress > 0) {
			mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			mPaint.setColor(PROGRESS_COLOR);
			canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
		}
	}
}
