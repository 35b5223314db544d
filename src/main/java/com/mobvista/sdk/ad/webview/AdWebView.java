/*
 * WebView set up for ad pages: JavaScript and app cache are enabled, the cache mode is picked from
 * connectivity, and the background is transparent. While touch catching is on, touches become
 * throttled click callbacks to an IWebViewListener instead of page input. showAnimation defers
 * calling the page's animation() function until the next global layout. loadUrl with a flag
 * records mReload for callers to query later.
 */
package com.mobvista.sdk.ad.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.mobvista.framework.utils.BitmapUtil;
import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.framework.utils.LogUtil;
import com.mobvista.framework.utils.NetWorkUtil;

/**
 * Custom WebView
 * 
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class AdWebView extends WebView {
	
	private Context mContext;
	
	/**
	 * Only this constructor sets the listener; the XML constructor leaves it null until
	 * setIWebViewOnClickListener is called.
	 */
	public AdWebView(Context context, IWebViewListener iw) {
		super(context);
		mContext = context;
		mOnClickListener = iw;
		init();
	}
	
	public AdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private void init() {
		getSettings().setJavaScriptEnabled(true); 
		getSettings().setAppCacheEnabled(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);

		// When offline, cached content is served even if stale; when online, normal HTTP cache
		// rules apply.
		if (NetWorkUtil.isNetworkAvailable(getContext())) {
			getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		setWebChromeClient(mChromeClient);
		Bitmap bitmap = ImageUtil.decodeFileLikeResource(this, mContext, "/mvsdk/res/drawable/mobvista_transparent.png");
		if (bitmap != null) {
			setBackgroundDrawable(BitmapUtil.convertBitmap2Drawable(mContext.getResources(), bitmap));
		}
		// 0xffffff has zero alpha, so this is a fully transparent colour.
		setBackgroundColor(0xffffff);
	}
	
	private IWebViewListener mOnClickListener;
	/**
	 * Time of the last reported click; it starts at 0, so the first touch is always reported.
	 */
	private long mPreClickTime;
	private boolean mWebViewCatchTouch = true;
	
	public void setIWebViewOnClickListener(IWebViewListener iw) {
		mOnClickListener = iw;
	}
	
	private boolean mReload = false;

	public void loadUrl(String url, boolean reload) {
		// Only recorded for isReload; it does not change how the URL is loaded.
		mReload = reload;
		super.loadUrl(url);
	}
	
	/** When catching touches, reports a click at most once every 3 seconds and consumes nothing. */
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		if (!isWebViewCatchTouch()) {
			return super.onTouchEvent(event);
		}
		
		if (mOnClickListener != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// With ACTION_DOWN at 5000, 6000 and 8500 ms, the first and third are reported and
				// the second is dropped, being within 3 seconds.
				if (System.currentTimeMillis() - mPreClickTime > 3000) {
					LogUtil.d("on webview click", "" + System.currentTimeMillis());
					mPreClickTime = System.currentTimeMillis();
					mOnClickListener.onWebViewClick();
				}	
			}
		}		
		// super is skipped, so while catching touches the page receives no touch input at all.
		return false;
	};
	
	public boolean isWebViewCatchTouch() {
		return mWebViewCatchTouch;
	}

	public void setWebViewCatchTouch(boolean catchTouch) {
		mWebViewCatchTouch = catchTouch;
	}
	
	@SuppressLint("NewApi")
	public void showAnimation(String startMethodName) {
		if (startMethodName != null) {
			// The argument only gates registration; the page function called is always
			// animation().
			getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
			LogUtil.d("first", this.getClass().getName() + " to start animation() AdWebView");
		}
	}
	
	private WebChromeClient mChromeClient = new WebChromeClient() {
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Each time the app cache quota is reached, it grows to twice the space requested.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}
	};
	
	ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {  
        @Override  
        public void onGlobalLayout() {  
        	try {
        		if (getViewTreeObserver() != null) {
        			// Unregistering first makes the animation start once, not on every later
        			// layout pass.
        			getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        		}
	       	} catch (Exception e) {  
	       		e.printStackTrace();
	   		}  
       	
        	// API levels above 18 use evaluateJavascript; older ones fall back to a javascript:
        	// URL.
        	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
        		evaluateJavascript("javascript:animation()", null);
        	} else {
        		loadUrl("javascript:animation()");
        	}
        	LogUtil.d("first", this.getClass().getName() + "start animation() onGlobalLayout");
        }  
	};
	
	public void onDestory() {
		// Fires the page's Cordova destroy channel if it exists; the script's own try/catch keeps
		// pages without Cordova from failing, then the page is blanked.
		loadUrl("javascript:try{cordova.require('cordova/channel').onDestroy.fire();}catch(e){console.log('exception firing destroy event from native');};");
		loadUrl("about:blank");
		clearAnimation();
	}
	
	public boolean isReload() {
		return mReload;
	}

	public void setmReload(boolean mReload) {
		this.mReload = mReload;
	}
}
