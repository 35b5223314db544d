/*
 * Hosts an ad web page inside the base ad widget. Construction builds an AdWebView wired to an
 * AdWebViewClient, hides it, and lays a dimmed overlay with an animated loading image over the
 * widget. loadUrl passes the entity's HTML URL to the web view and marks the layout as holding
 * data, which isShow reports. clearData and onDestory tear the web view down on tasks posted to
 * mUiHandler.
 */
package com.mobvista.sdk.ad.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobvista.framework.utils.LogUtil;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.WebViewAdEntity;
import com.mobvista.sdk.ad.view.BaseAdWidget;
import com.mobvista.sdk.ad.view.animation.AnimationDecodeConfig;
import com.mobvista.sdk.ad.view.animation.MobvistaParserAnimationList;
import com.mobvista.sdk.framework.content.RemoteLayoutInflater;

import java.io.InputStream;

public class AdWebViewLayout extends BaseAdWidget {

	private AdWebView mAdWebView;
	private AdWebViewClient mAdWebViewClient;
	/**
	 * True from any loadUrl call until clearData resets it.
	 */
	private boolean hasData;

	public AdWebViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AdWebViewLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// mIWebViewOnClickListener has no initializer and is still null here, so the view and
		// client start without a listener until setIWebViewOnClickListener is called.
		mAdWebView = new AdWebView(getContext(), mIWebViewOnClickListener);
		mAdWebViewClient = new AdWebViewClient(mIWebViewOnClickListener, getContext());
		mAdWebView.setWebViewClient(mAdWebViewClient);
		mAdWebView.setVisibility(View.GONE);
		// Index 0 puts the web view beneath any children mRootView already holds; in this class
		// only closePrepareDownload makes it visible.
		mRootView.addView(mAdWebView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mIsShowInstallOrDownloadView=false;

		RelativeLayout loadingLayout = new RelativeLayout(getContext());

		MobvistaParserAnimationList parser = new MobvistaParserAnimationList(getContext());
		InputStream is = context.getClass().getResourceAsStream(RemoteLayoutInflater.LOADING_PATH);
		// The loading frames are read as a resource of the context's class; the drawable is
		// started below only when it is non-null.
		AnimationDrawable drawable = parser.decodeBitmapsToAnimationDrawable(is, AnimationDecodeConfig.DES_DIRECTORY_LOADING,getContext());

		ImageView gifView = new ImageView(getContext());
		gifView.setBackgroundDrawable(drawable);

		if(drawable != null){
			drawable.start();
		}

		// Alpha 155 of 255 gives a translucent black backdrop behind the centred loading image.
		loadingLayout.setBackgroundColor(Color.argb(155, 0, 0, 0));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(gifView, lp);
		addView(loadingLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mLoadingView = loadingLayout;
	}

	private IWebViewListener mIWebViewOnClickListener;

	/**
	 * Replaces the listener on this layout, the web view and the client together, since both were
	 * built with a null listener.
	 */
	public void setIWebViewOnClickListener(IWebViewListener listener) {
		this.mIWebViewOnClickListener = listener;
		this.mAdWebView.setIWebViewOnClickListener(listener);
		this.mAdWebViewClient.setIWebViewOnClickListener(listener);
	}

	@Override
	protected void setProgressBarLocation() {
		// Assumes mProgressBar already has RelativeLayout params, or the cast throws.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar.setLayoutParams(params);
	}

	@Override
	public void closePrepareDownload() {
		super.closePrepareDownload();
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {
				mAdWebView.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	public void prepareDownload() {
		super.prepareDownload();
	}

	@Override
	public void setEntity(ApkAdEntity entity) {
		super.setEntity(entity);
	}
	
	public void showAnimation(String url){
		// mEntity must be a WebViewAdEntity because it is cast to read the HTML URL; failed checks
		// are logged rather than thrown.
		if(mAdWebView != null && mEntity != null
				&& ((WebViewAdEntity) mEntity).getHtmlUrl() != null && url != null){
			mAdWebView.showAnimation(url);
		}else{
			if(mAdWebView == null){
				Log.e("showAnimation error", "mAdWebView = null");
			}else if(mEntity == null){
				Log.e("showAnimation error", "mEntity = null");
			}else{
				Log.e("showAnimation error", "html url = null");
			}
		}
	}

	public void loadUrl(WebViewAdEntity entity,boolean forceReload) {
		 if(mAdWebView != null && entity != null &&
		 entity.getHtmlUrl() != null){
		 mAdWebView.loadUrl(entity.getHtmlUrl(),forceReload);
		 }
		 if (entity != null) {
			 LogUtil.d("openUrl", entity.getHtmlUrl());
		 }
		// Set even when the entity or its URL is null and nothing was loaded.
		hasData = true;
	}

	public boolean isShow() {
		return hasData;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void clearData() {
		super.clearData();
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mAdWebView != null) {
					mAdWebView.onDestory();
				}
			}
		});
		// Cleared at once, while the web view teardown runs later when the posted task executes,
		// so isShow can report false before the page is released.
		hasData = false;
	}

	public void onDestory() {
		// Hides and releases the web view, then clears and drops the client; hasData is left
		// unchanged.
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mAdWebView != null) {
					mAdWebView.setVisibility(View.GONE);
					mAdWebView.onDestory();
				}
				if (mAdWebViewClient != null) {
					mAdWebViewClient.clearData();
					mAdWebViewClient=null;
				}
			}
		});
	}

	public AdWebView getAdWebView() {
		return this.mAdWebView;
	}

}
