/*
 * setGifPath or setGifId decodes a Movie, resets the start time and asks for a new layout.
 * onMeasure then picks the drawn size and sets mScale. onDraw chooses the frame from the time
 * since the first draw and calls invalidate again, which keeps the view redrawing. mScale is
 * written only in onMeasure and read by onDraw and getScale.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import com.mobvista.sdk.Manager.Interface.IImageScale;

/**
 * Plays an animated GIF, from a file or a raw resource, in a loop while the view is visible. The
 * GIF is enlarged for the screen density like SpreadImageView and shrunk to fit its parent.
 */
public class GifMovieView extends View implements IImageScale {

	/**
	 * Frame time used when the GIF gives no duration, e.g. a single frame.
	 */
	private static final int DEFAULT_MOVIE_DURATION = 1000;

	private Movie mMovie;
	/**
	 * 0 means no frame has been drawn since the last setMovie; the first onDraw stores the current
	 * uptime here.
	 */
	private long mMovieStart = 0;
	private float mScale;

	public GifMovieView(Context context) {
		super(context);
		// Movie draws only through a software canvas.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setGifPath(String gifFilePath) {
		setMovie(Movie.decodeFile(gifFilePath));
	}

	public void setGifId(int resId) {
		// openRawResource throws Resources.NotFoundException for an id that does not exist.
		setMovie(Movie.decodeStream(getResources().openRawResource(resId)));
	}

	/**
	 * A GIF that fails to decode leaves the view empty.
	 */
	private void setMovie(Movie movie) {
		mMovie = movie;
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
			return;
		}
		// With densityDpi 320 the factor is 320 / 164 ≈ 1.95, so a GIF 100 pixels wide measures
		// 195 before fitting.
		float spreadScale = getResources().getDisplayMetrics().densityDpi / 164.0f;
		int measuredMovieWidth = (int) (mMovie.width() * spreadScale);
		int measuredMovieHeight = (int) (mMovie.height() * spreadScale);

		float scaleH = 1f;
		// Holds how far the width overflows its limit; with UNSPECIFIED there is no limit, so it
		// stays 1.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
			if (measuredMovieWidth > maximumWidth) {
				scaleH = (float) measuredMovieWidth / (float) maximumWidth;
			}
		}
		float scaleW = 1f;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
			if (measuredMovieHeight > maximumHeight) {
				scaleW = (float) measuredMovieHeight / (float) maximumHeight;
			}
		}
		// The larger overflow decides, so the GIF only ever shrinks to fit. For example, a 195×97
		// GIF with at most 150×200 gives a width overflow of 1.3 and a scale of about 0.77. It
		// then measures 150×74, and mScale becomes about 1.95 × 0.77 ≈ 1.5.
		float scale = 1f / Math.max(scaleH, scaleW);
		mScale = spreadScale * scale;
		setMeasuredDimension((int) (measuredMovieWidth * scale), (int) (measuredMovieHeight * scale));
	}

	/**
	 * Factor from GIF pixels to drawn pixels; 0 until the first measure of a decoded GIF.
	 */
	public float getScale() {
		return mScale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		if (duration <= 0) {
			duration = DEFAULT_MOVIE_DURATION;
		}
		// The modulo loops the animation: 2500 ms after the first draw, a 1000 ms GIF shows frame
		// time 500.
		mMovie.setTime((int) ((now - mMovieStart) % duration));
		canvas.save();
		// Movie draws at its own pixel size, so the canvas is scaled to match the size measured in
		// onMeasure.
		canvas.scale(mScale, mScale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		// Asks for the next frame only while shown.
		if (getVisibility() == View.VISIBLE) {
			invalidate();
		}
	}
}
