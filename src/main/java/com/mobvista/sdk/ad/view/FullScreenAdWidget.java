/*
 * Full-screen ad widget that fits a base 480x320 area to the space it is measured in and positions
 * the inherited progress bar for the current orientation. onMeasure computes a fitted density
 * scale and then calls setProgressBarLocation. That method picks the landscape or portrait
 * constants and sets the bar's top margin using a scale read from the inherited image or GIF view.
 * This scale and the chosen constants are static fields, so every instance shares them.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mobvista.sdk.Manager.Interface.IImageScale;
import com.mobvista.sdk.utils.DeviceUtil;
import com.mobvista.sdk.utils.SDKUtils;

public class FullScreenAdWidget extends BaseAdWidget {

	protected static final float PROGRESSBAR_BASE_WIDTH_HOR = 210;
	protected static final float PROGRESSBAR_BASE_WIDTH_VER = 240;
	protected static final float PROGRESSBAR_BASE_HEIGHT_HOR = 19;
	protected static final float PROGRESSBAR_BASE_HEIGHT_VER = 19;
	protected static final float PROGRESSBAR_MARGINE_TOP_HOR = 285;
	protected static final float PROGRESSBAR_MARGINE_TOP_VER = 245;

	/**
	 * Static and rewritten on each measure pass, so all instances see the values from the latest
	 * orientation check.
	 */
	protected static float process_width = PROGRESSBAR_BASE_WIDTH_HOR;
	protected static float process_height = PROGRESSBAR_BASE_HEIGHT_HOR;
	protected static float process_magine_top = PROGRESSBAR_MARGINE_TOP_HOR;
	/**
	 * Stays 0 until an image view reports a non-zero scale. Once it holds a non-zero value it is
	 * never read again, even after rotation.
	 */
	private static float scale = 0;

	public FullScreenAdWidget(Context context) {
		super(context);
	}

	public FullScreenAdWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullScreenAdWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private float mScale;
	private boolean mHasLoadImage = false;

	/**
	 * Resets the loaded-image flag along with the base class data.
	 */
	public void clearData() {
		super.clearData();
		mHasLoadImage = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int movieWidth = 480;
		int movieHeight = 320;
		if (DeviceUtil.orientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
			movieWidth = 320;
			movieHeight = 480;
		}
		mScale = SDKUtils.getDensityScale();
		int mMeasuredMovieWidth = (int) (movieWidth * mScale);
		int mMeasuredMovieHeight = (int) (movieHeight * mScale);

		float scaleH = 1f;
		int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);
		if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
			int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
			if (mMeasuredMovieWidth > maximumWidth) {
				// Each shrink factor exceeds 1 only when the scaled base size is larger than an
				// AT_MOST or EXACTLY limit; UNSPECIFIED leaves it at 1.
				scaleH = (float) mMeasuredMovieWidth / (float) maximumWidth;
			}
		}

		float scaleW = 1f;
		int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);
		if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
			int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
			if (mMeasuredMovieHeight > maximumHeight) {
				scaleW = (float) mMeasuredMovieHeight / (float) maximumHeight;
			}
		}

		// Example: density 2 gives 960x640. With a 720 px width limit and a 1280 px height limit,
		// scaleH = 960/720 ≈ 1.333 and scaleW = 1, so scale = 0.75 and mScale becomes 1.5.
		float scale = 1f / Math.max(scaleH, scaleW);
		mScale = mScale * scale;

		setProgressBarLocation();
	}

	protected void setProgressBarLocation() {
		process_width = PROGRESSBAR_BASE_WIDTH_HOR;
		process_height = PROGRESSBAR_BASE_HEIGHT_HOR;
		process_magine_top = PROGRESSBAR_MARGINE_TOP_HOR;

		if (DeviceUtil.orientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
			process_width = PROGRESSBAR_BASE_WIDTH_VER;
			process_height = PROGRESSBAR_BASE_HEIGHT_VER;
			process_magine_top = PROGRESSBAR_MARGINE_TOP_VER;
		}
		// The cast requires the progress bar to sit in a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
		IImageScale iScale = null;

		// The image view wins when both exist; the GIF view is used only when mImageView is null.
		if (mImageView != null) {
			iScale = mImageView;
		} else {
			iScale = mGifView;
		}

		// the scale is taken once from the first image view and cached
		if (scale == 0) {
			scale = iScale.getScale();
		}

		// A non-positive scale leaves the margin unchanged.
		if (scale <= 0) {
			return;
		}

		// Example: in portrait with scale 1.5, the top margin is 245 * 1.5 = 367 px.
		params.topMargin = (int) (process_magine_top * scale);
		mProgressBar.setLayoutParams(params);
	}

	public boolean isHasLoadImage() {
		return mHasLoadImage;
	}

	public void setHasLoadImage(boolean mHasLoadImage) {
		this.mHasLoadImage = mHasLoadImage;
	}
}
