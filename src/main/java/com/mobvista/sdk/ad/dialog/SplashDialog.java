/*
 * Full-screen splash that shows the host app's logo, name and a spinning loading animation until
 * an ad is ready, then swaps in the ad view. It keeps its own isShowing flag instead of the window
 * state. alwaysShowDialog sets the flag, dismiss clears it, and the timeout, failure and show
 * logic all test it. show starts a background timer that, after MAX_LOADING_TIME, asks the UI
 * thread to cancel the HTML and dismiss if no ad has been shown. Whether data is ready comes from
 * the ad cache for this ad type and source.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobvista.framework.utils.LogUtil;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.CacheAdEntity;
import com.mobvista.sdk.ad.view.animation.AnimationDecodeConfig;
import com.mobvista.sdk.ad.view.animation.MobvistaParserAnimationList;
import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.framework.content.RemoteLayoutInflater;

import java.io.InputStream;

public class SplashDialog extends FullScreenDialog {
	protected boolean mIsPreload = false;
	private final String LOADING_XML = "/mvsdk/res/layout/mobvista_splash.xml";
	private int mLogoId;
	private String mName;
	/**
	 * Keeps the splash view built only once per instance; it stays true after dismiss.
	 */
	private boolean mInitedSplashDialog;
	
	public SplashDialog(Context context,SDKHelper helper, String name, int logoid,int ownAnimStyle) {
		super(context, null,helper, "splash_fullscreen",ownAnimStyle);
		this.mLogoId = logoid;
		mName = name;
	}

	@Override
	protected void init() {
		super.init();
		if (!mInitedSplashDialog) {
			mInitedSplashDialog = true;
			View splashView = new RemoteLayoutInflater(mContext).inflate(LOADING_XML, null);
			
			ImageView logoImageView = (ImageView) splashView.findViewById(R.getViewID(LOADING_XML, "mobvista_logo"));
			// Any exception while setting the logo only prints a hint and its stack trace; the
			// view is still built.
			try {
				logoImageView.setImageResource(mLogoId);
			} catch (Exception e) {
				try {
					throw new Exception("please set the logo id,like R.drawable.ic_launcher");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			
			TextView nameTextView = (TextView) splashView.findViewById(R.getViewID(LOADING_XML, "mobvista_name"));
			try {
				// A null name leaves the layout's own text in place.
				if(mName!=null){
					nameTextView.setText(mName);
				}
			} catch (Exception e2) {
				try {
					throw new Exception("please set the your app name");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			
			View loadingView = splashView.findViewById(R.getViewID(LOADING_XML, "mobvista_loading"));
			try {
				MobvistaParserAnimationList parser = new MobvistaParserAnimationList(mContext);
				// Frames are read through the context's class loader and decoded into an
				// AnimationDrawable. The drawable starts only if decoding produced one.
				InputStream is = mContext.getClass().getResourceAsStream(RemoteLayoutInflater.LOADING1_PATH);
				AnimationDrawable drawable = parser.decodeBitmapsToAnimationDrawable(is,
						AnimationDecodeConfig.DES_DIRECTORY_LOADING1, getContext());
				loadingView.setBackgroundDrawable(drawable);  
				if(drawable != null){
					drawable.start();   
				}
				
				// Besides the frames, the loading view spins a full turn every 800 ms around its
				// centre, forever, at constant speed.
				Animation rotateAnimation  = new RotateAnimation(0.0f,360.0f,Animation.RELATIVE_TO_SELF,(float)0.5, Animation.RELATIVE_TO_SELF,(float)0.5);
				rotateAnimation.setDuration(800);
				rotateAnimation.setRepeatCount(Animation.INFINITE);
				rotateAnimation.setRepeatMode(Animation.RESTART);
				rotateAnimation.setInterpolator(new LinearInterpolator());
				loadingView.startAnimation(rotateAnimation);
			} catch (Exception error) {
				error.printStackTrace();
			}
			setContentView(splashView);
		}
	}
	private boolean isShowing;
	@Override
	public void show() {
		// Calls the inherited alwaysShowDialog, not this class's override, so the ad view is not
		// swapped in and isShowing is left unchanged.
		super.alwaysShowDialog();
		init();
		// Opens the window and starts the timer only while no ad is flagged as showing.
		if (!isShowing()) {
			super.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Waits off the UI thread, then posts the check to mUiHandler so dismiss
						// runs on the UI thread.
						Thread.sleep(MAX_LOADING_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							// Dismisses only when no ad is showing and more than MAX_LOADING_TIME
							// has passed since mToShowTime; mCancelHtml is set first.
							if (!isShowing()&& System.currentTimeMillis() - mToShowTime > MAX_LOADING_TIME) {
								mCancelHtml = true;
								dismiss();
							}
						}
					});
				}
			}).start();
		}
	}

	@Override
	protected void getAdFailed() {
		if (mAdListener != null) {
			mAdListener.onNoAd();
		}
		// Once an ad is showing, a failure only notifies the listener and leaves the dialog open.
		if (!isShowing()) {
			clearData();
			dismiss();
		}
	}

	@Override
	protected void getDataTimeOut() {
		// A data timeout closes the splash only if no ad has been shown yet.
		if (!isShowing()) {
			dismiss();
		}
	}

	@Override
	public void alwaysShowDialog() {
		super.alwaysShowDialog();
		// Replaces the splash view with the ad root view, when there is one, and raises the
		// showing flag.
		if(mRootView!=null){
			setContentView(mRootView);
		}
		LogUtil.d("first", this.getClass().getName()+" showDialog() SplashDialog.java");
		isShowing = true;
	}

	@Override
	protected boolean isSavedData() {
		// 验证是否缓存到本地
		CacheAdManager cacheManager = new CacheAdManager();
		CacheAdEntity cacheAdEntity = cacheManager.getCacheAd(getAdType(), mFrom, getContext());
		return cacheAdEntity != null && cacheAdEntity.isResouceCached();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the flag lets a later show open the window and start a new timer.
		isShowing = false;
	}

	@Override
	public boolean isShowing() {
		return isShowing;
	}
}
