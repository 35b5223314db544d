/*
 * Shows ads in a white widget and, in spread mode, fits a default 400x300 dp box into the parent's
 * measure spec to get a scale. It then places the progress bar from the measured image height.
 * showNextEntity cycles through the inherited ad list and wraps the index; with a single ad it
 * posts a toast instead. clearData resets the list and the index. If an image view exists, it then
 * waits 200 ms on a background thread and restores a default bitmap through the UI handler.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.sdk.Manager.Interface.IImageScale;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.utils.SDKUtils;

public class OverLayAdWidget extends BaseAdWidget{

	protected static final float PROGRESSBAR_BASE_HEIGHT=19;
	protected static final float PROGRESSBAR_BASE_WIDTH=210;
	protected static final float PROGRESSBAR_MARGINE_TOP=235;
	
	/**
	 * Toast text shown when the list holds exactly one ad, so there is nothing to advance to.
	 */
	public static final String NO_MORE_ADS="no more ads";
	
	/**
	 * setProgressBarLocation overwrites this with 1.0 outside spread mode, or with the image's
	 * scale in spread mode; it falls back to the density scale when the value is not positive.
	 */
	private float mScale;
	
	public OverLayAdWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOverLayAdImageLayout();
	}
	
	public OverLayAdWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOverLayAdImageLayout();
	}
	
	public OverLayAdWidget(Context context) {
		super(context);
		initOverLayAdImageLayout();
	}
	
	private void initOverLayAdImageLayout(){
		setBackgroundColor(Color.WHITE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		
		if(!isSpreadView){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}else{
			// Both branches let the base class measure first, so spread mode keeps the base size
			// and only recomputes the scale and the progress bar position.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			//defualt size(dp)
			int movieWidth=400;
			int movieHeight=300;
			mScale=SDKUtils.getDensityScale();
			//defualt measure
			int mMeasuredMovieWidth=(int)(movieWidth*mScale);
			int mMeasuredMovieHeight=(int)(movieHeight*mScale);

			// adjust the width & height
			float scaleH = 1;
			int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);
			// With 800 px needed and a 720 px AT_MOST or EXACTLY width, scaleH = 800/720 ≈ 1.11;
			// an UNSPECIFIED spec imposes no limit.
			if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
				int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
				if (mMeasuredMovieWidth > maximumWidth) {
					scaleH = (float) mMeasuredMovieWidth/ (float) maximumWidth;
				}
			}

			float scaleW = 1;
			int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);
			if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
				int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
				if (mMeasuredMovieHeight > maximumHeight){
					scaleW = (float) mMeasuredMovieHeight/ (float) maximumHeight;
				}
			}

			// The larger overflow ratio decides, so both sides fit: 1/1.11 ≈ 0.9, which turns a
			// scale of 2.0 into 1.8.
			float scale = 1.0f / Math.max(scaleH, scaleW);
			mScale=mScale*scale;
			
			setProgressBarLocation();
		}
	}
	
	@Override
	protected void setProgressBarLocation(){
		IImageScale iScale;
		// The image view is preferred and the GIF view is the fallback; in spread mode the chosen
		// one must be non-null.
		if(mImageView!=null){
			iScale=mImageView;
		}else{
			iScale=mGifView;
		}
		
		if(!isSpreadView){
			mScale=1.0f;
		}else{
			mScale=iScale.getScale();
		}
		// make sure the scale > 0;
		if (mScale <= 0){
			mScale = SDKUtils.getDensityScale();
		}
		// The cast requires the progress bar to sit inside a RelativeLayout.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mProgressBar.getLayoutParams();
		
		// Integer math puts the bar three quarters down the measured image, e.g. 600*3/4 = 450 px.
		params.topMargin=getImageView().getmImageHeight()*3/4;

		mProgressBar.setLayoutParams(params);
	}
	
	
	//next image ,show the image we have downloaded 
	public ApkAdEntity showNextEntity(){
		// With more than one ad the index wraps, e.g. size 3 and index 2 go to 0; a null or empty
		// list returns null silently.
		if(mAdList!=null&&mAdList.size()>1){
			mShowIndex++;
			mShowIndex%=mAdList.size();
			mEntity=mAdList.get(mShowIndex);
			setEntity(mEntity);
			return mEntity;
		}else if(mAdList!=null&&mAdList.size()==1){
			// Posted to the UI handler because this method may run off the UI thread; the caller
			// still gets null.
			mUiHandler.post(new Runnable(){
				public void run() {
					//makeText CAN NOT run in a Non-ui thread 
					Toast.makeText(getContext(), NO_MORE_ADS, Toast.LENGTH_SHORT).show();
				}
			});
		}
		return null;
	}
	
	/**
	 * mImageView must be non-null here.
	 */
	public void setImageBackgroud(int color){
		mImageView.setBackgroundColor(color);
		setBackgroundColor(color);
	}
	
	
	@Override
	public void clearData() {
		super.clearData();
		mAdList=null;
		mShowIndex=0;
		// The delayed restore runs only when an image view exists; an interrupted sleep still goes
		// on to post.
		if(mImageView!=null){
			//Delay for 200 milliSeconds before restoring the default image.
		new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(mUiHandler!=null){
					mUiHandler.post(new Runnable(){
						public void run() {
							Bitmap d=ImageUtil.decodeFileLikeResource(OverLayAdWidget.this, getContext(), "/mvsdk/res/drawable/mobvista_default.png");
							// The bitmap is decoded and set on the UI thread, centred without
							// scaling.
							setImageViewBitmap(d,ImageView.ScaleType.CENTER);
						}
					});
				}
			}
		}).start();
		}
	}
}
