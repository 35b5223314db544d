/*
 * An ImageView that reports its scale through IImageScale. With spread on (the default) it sizes
 * itself from the drawable's intrinsic size times densityDpi/164, clamps that to optional min and
 * max bounds while keeping the aspect ratio, and then shrinks it to fit the parent's measure spec.
 * The final size is stored in mImageWidth/mImageHeight and the combined factor in mScale. The
 * bounds are read only in onMeasure, so new values apply on the next measure pass. With spread off
 * it measures normally and records the drawable's intrinsic size.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.mobvista.sdk.Manager.Interface.IImageScale;

/**
 * @description:Image auto scale
 * */
public class SpreadImageView extends ImageView implements IImageScale{

	/**
	 * Set only in spread mode with a drawable, so it stays 0 until then; OverLayAdWidget treats
	 * values at or below 0 as unset.
	 */
	private float mScale;
	/**
	 * Zero means no bound. Width bounds are checked first, and a height bound applies only when
	 * its width counterpart is 0.
	 */
	private int mMinWidth=0;
	private int mMinHeight=0;
	private int mMaxWidth=0;
	private int mMaxHeight=0;
	private int mImageWidth;
	private int mImageHeight;
	private boolean mIsSpread=true;
	
	public SpreadImageView(Context context) {
		super(context);
		initSpreadImageView();
	}
	
	public SpreadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSpreadImageView();
	}
	
	public SpreadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSpreadImageView();
	}
	
	private void initSpreadImageView(){
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * @Description:auto scale 
	 * @param:width  & height support unspecified
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		if(!mIsSpread){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if(getDrawable()!=null){
				mImageHeight=getDrawable().getIntrinsicHeight();
				mImageWidth=getDrawable().getIntrinsicWidth();
			}
		}else{
			try{
				if(getDrawable()!=null){
					int imageWidth=getDrawable().getIntrinsicWidth();
					int imageHeight=getDrawable().getIntrinsicHeight();
					DisplayMetrics dm = getResources().getDisplayMetrics();
					// Example: densityDpi 320 gives about 1.951, so a 100x50 drawable becomes
					// 195x97 after truncation.
					float spreadScale=dm.densityDpi/164.0f;
					int measuredMovieWidth=(int)(imageWidth*spreadScale);
					int measuredMovieHeight=(int)(imageHeight*spreadScale);
				
				
					// With mMinWidth 300 the height scales by integer math to 300*97/195 = 149, is
					// raised to mMinHeight if lower, and the width becomes 300.
					if(mMinWidth>0){
						if(mMinWidth>measuredMovieWidth){
							measuredMovieHeight=mMinWidth*measuredMovieHeight/measuredMovieWidth;
							
							if(measuredMovieHeight<mMinHeight){
								measuredMovieHeight=mMinHeight;
							}
							measuredMovieWidth=mMinWidth;
						}
					}else if(mMinHeight>0){
						if(mMinHeight>measuredMovieHeight){
							measuredMovieWidth=mMinHeight*measuredMovieWidth/measuredMovieHeight;
							
							if(measuredMovieWidth<mMinWidth){
								measuredMovieWidth=mMinWidth;
							}
							measuredMovieHeight=mMinHeight;
						}
					}
				
					// Max bounds are applied after min bounds and can shrink a result the min step
					// enlarged. For example, mMaxWidth 150 turns 195x97 into 150x74.
					if(mMaxWidth>0){
						if(mMaxWidth<measuredMovieWidth){
							measuredMovieHeight=mMaxWidth*measuredMovieHeight/measuredMovieWidth;
							if(measuredMovieHeight<mMinHeight){
								measuredMovieHeight=mMinHeight;
							}
							measuredMovieWidth=mMaxWidth;
						}
					}else if(mMaxHeight>0){
						if(mMaxHeight<measuredMovieHeight){
							measuredMovieWidth=mMaxHeight*measuredMovieWidth/measuredMovieHeight;
							if(measuredMovieWidth<mMinWidth){
								measuredMovieWidth=mMinWidth;
							}
							measuredMovieHeight=mMaxHeight;
						}
					}
				
					float scaleH = 1;
					int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);
					// Overflow ratio against the available space, e.g. 300 px needed in 240 px
					// gives 1.25.
					if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
						int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
						if (measuredMovieWidth > maximumWidth) {
							scaleH = (float) measuredMovieWidth/ (float) maximumWidth;
						}
					}

					float scaleW = 1;
					int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);
					if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
						int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
						if (measuredMovieHeight > maximumHeight){
							scaleW = (float) measuredMovieHeight/ (float) maximumHeight;
						}
					}

					// The larger ratio wins, so 1.25 gives 0.8 and both sides fit the spec.
					float scale = 1.0f / Math.max(scaleH, scaleW);
					// Density and fit factors combined, e.g. 1.951*0.8 ≈ 1.56.
					mScale=spreadScale*scale;
					measuredMovieWidth=(int)(measuredMovieWidth*scale);
					measuredMovieHeight=(int)(measuredMovieHeight*scale);
				
					// Kept for getmImageHeight, which OverLayAdWidget uses for the progress bar
					// margin.
					mImageHeight=measuredMovieHeight;
					mImageWidth=measuredMovieWidth;
				
					setMeasuredDimension(measuredMovieWidth,measuredMovieHeight);
				}else{
					// Without a drawable the stored image size and scale are left unchanged.
					setMeasuredDimension(getSuggestedMinimumWidth(),getSuggestedMinimumHeight());
				}
			}catch(Exception e){
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				e.printStackTrace();
			}
		}
	}

	/*
	 * get scale size
	 */
	public float getScale(){
		return mScale;
	}
	
	
	/*
	 * set MIN WIDTH 
	 */
	public void setMinWidth(int minWidth){
		this.mMinWidth=minWidth;
	}
	
	/*
	 * set MIN HEIGHT
	 */
	public void setMinHeight(int minHeight){
		this.mMinHeight=minHeight;
	}
	
	public boolean isSpread() {
		return mIsSpread;
	}

	public void setSpread(boolean isSpread) {
		this.mIsSpread = isSpread;
	}

	public int getMaxWidth() {
		return mMaxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.mMaxWidth = maxWidth;
	}

	public int getMaxHeight() {
		return mMaxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.mMaxHeight = maxHeight;
	}

	public int getmImageWidth() {
		return mImageWidth;
	}

	public void setmImageWidth(int mImageWidth) {
		this.mImageWidth = mImageWidth;
	}

	public int getmImageHeight() {
		return mImageHeight;
	}

	public void setmImageHeight(int mImageHeight) {
		this.mImageHeight = mImageHeight;
	}
	
}
