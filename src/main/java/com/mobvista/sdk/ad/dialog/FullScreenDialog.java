/*
 * A full-screen ad dialog shows a native image ad when the base web-view dialog isn't showing a
 * web-view ad. On each show, init picks a fly-in widget in portrait or a landscape widget
 * otherwise, creates it once, hides the other one and points mNativeAdWidget at the chosen one.
 * getAdSuccess gives the ad list to that widget, shows the dialog and tracks the entity the
 * visible widget reports. The close button is moved to the top of the root view every time the
 * widget changes.
 */
package com.mobvista.sdk.ad.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.RequestAdResultEntity;
import com.mobvista.sdk.ad.entity.WebViewAdEntity;
import com.mobvista.sdk.ad.view.NativeFlyInWidget;
import com.mobvista.sdk.ad.view.NativeLandscapeWidget;

import java.util.ArrayList;

public class FullScreenDialog extends WebViewDialog{
	
	protected Activity mActivity;
	
	// 2di 横竖显示的View
	private NativeFlyInWidget mNativeFlyInWidget;
	private NativeLandscapeWidget mNativeLandscapeWidget;
	/**
	 * Records which widget init last chose, so getAdSuccess tracks the entity of the widget that
	 * is actually visible.
	 */
	private boolean mShowLandscapeView = false;

    public FullScreenDialog(Context context,AdCallbackListener adListener, SDKHelper helper, String from, int theme) {
		super(context, helper, from, theme);
		mAdListener = adListener;
	}
    
	public FullScreenDialog(Context context, SDKManager sdkManager, int theme) {
		// Builds the dialog with no click listener and the fixed source name "2d_fullscreen".
		this(context, null, sdkManager.getHelper(), "2d_fullscreen", theme);
	}
	
	@Override
	protected void init() {
		super.init();
		//显示图片广告
		if(!isShowWebViewAd()){
			// 图片广告的初始化在这里
			if(this.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// 竖屏
				// 一个Activity 的Dialog只需要初始化一遍
				if(null==mNativeFlyInWidget){
					// Built at most once per dialog; later portrait shows just make it visible
					// again.
					mNativeFlyInWidget = new NativeFlyInWidget(mContext, mHelper,this, this.mAdListener,mFrom);
					//设置居中
					FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
			        mainLayoutParams.gravity = Gravity.CENTER;
			        mNativeFlyInWidget.setLayoutParams(mainLayoutParams);
			        mNativeFlyInWidget.setClickable(true);
			        mNativeLayout.addView(mNativeFlyInWidget);
			        // 点击事件的处理
			        if(null!=mNativeFlyInWidget){
			        	mNativeFlyInWidget.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mHelper.onClick(mNativeFlyInWidget);
							}
						});
			        }
				}
				if(null!=mNativeFlyInWidget){
					mNativeFlyInWidget.setVisibility(View.VISIBLE);
				}
				if(null!=mNativeLandscapeWidget){
					mNativeLandscapeWidget.setVisibility(View.GONE);
				}
				mNativeAdWidget = mNativeFlyInWidget;
				// Removing and re-adding the close button makes it the root view's last child, so
				// it draws above the ad widget just added.
				mRootView.removeView(closeButton);
				mRootView.addView(closeButton);
				mShowLandscapeView = false;
			}else{	
				// Same lazy creation and click wiring as the portrait branch, for the landscape
				// widget.
				if(null==mNativeLandscapeWidget){
					mNativeLandscapeWidget = new NativeLandscapeWidget(mContext, mHelper, this,this.mAdListener,mFrom);
					//设置居中
					FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
			        mainLayoutParams.gravity = Gravity.CENTER;
			        mNativeLandscapeWidget.setLayoutParams(mainLayoutParams);
			        mNativeLandscapeWidget.setClickable(true);
			        mNativeLayout.addView(mNativeLandscapeWidget);
			        if(null!=mNativeLandscapeWidget){
			        	mNativeLandscapeWidget.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mHelper.onClick(mNativeLandscapeWidget);
							}
						});
			        }
				}
				if(null!=mNativeFlyInWidget){
					mNativeFlyInWidget.setVisibility(View.GONE);
				}
				if(null!=mNativeLandscapeWidget){
					mNativeLandscapeWidget.setVisibility(View.VISIBLE);
				}
				// Base-class code that uses mNativeAdWidget now reaches the landscape widget.
				mNativeAdWidget = mNativeLandscapeWidget;
				mRootView.removeView(closeButton);
				mRootView.addView(closeButton);
				mShowLandscapeView = true;
			}
		}
	}
    
    @Override
    public void show() {
    	// 显示的时候初始化Dialog
    	init();
		// init runs on every show, so rotating between shows switches the widget.
		super.show();
	}

	@Override
	protected boolean getAdSuccess(RequestAdResultEntity entity) {
		// Web-view ads skip this method and it returns false.
		if(!isShowWebViewAd()){
				// 设置数据
				if(mHelper!=null && entity!=null && entity.getEntityList()!=null && entity.getEntityList().size()>0){
		        	if(null!=mNativeAdWidget){
		        		mNativeAdWidget.setEntityList(entity.getEntityList());
		        		// resetAd before displayAd restarts the widget's display with the new
		        		// list.
		        		mNativeAdWidget.resetAd();
			        	mNativeAdWidget.displayAd();
			        	alwaysShowDialog();
			        	if (!mShowLandscapeView) {
			        		// The widget's entity is cast to WebViewAdEntity before tracking.
			        		tracking((WebViewAdEntity)mNativeFlyInWidget.getEntity(), mFrom);
			        	} else {
			        		tracking((WebViewAdEntity)mNativeLandscapeWidget.getEntity(), mFrom);
			        	}
		        	}
		        	// Returns true on valid data even if no widget has been chosen yet; then
		        	// nothing is displayed or tracked.
		        	return true;
			    }else{
			    	getAdFailed();
				}
		}
        return false;
	}
	
	public void setActivity(Activity activity){
		mActivity = activity;
	}
	

	@Override
	protected AdType getAdType() {
		return AdType.full_screen;
	}
	
	
	@Override
	protected void showNativeAd() {
		this.loadAd();
	}

	@Override
	void loadNativeImage(WebViewAdEntity webViewAdEntity) {
		if(webViewAdEntity != null) {
			// Loads both the icon and the main image of the given entity.
			loadImg(webViewAdEntity.getIconUrl());
			loadImg(webViewAdEntity.getImgUrl());
		}
	}

	@Override
	void preloadImgBeforLoadHtml(ArrayList<ApkAdEntity> list) {
		// Only the first entity's images are loaded ahead of time; an empty or null list loads
		// nothing.
		if(list == null || list.size() == 0) {
			return;
		}
		ApkAdEntity entity = list.get(0);
		loadImg(entity.getIconUrl());
		loadImg(entity.getImgUrl());
	}

	public void setAdCallbackListener(AdCallbackListener acl) {
		this.mAdCallbackListener = acl;
	}
}
