/*
 * Overlay ad dialog that shows either a web-view ad driven by JavaScript callbacks or a native
 * widget with yes and no buttons. It picks the mode from isShowWebViewAd each time init runs. show
 * always calls init first, so mode and visibility are settled before the window appears. In web
 * mode the dialog registers itself as the page's "android" object, and the page reports tracking,
 * clicks and dismissal by campaign id. In native mode the NativeOverLayWidget is built once,
 * stored as mNativeAdWidget, fed entity lists in getAdSuccess, and stopped on dismiss or cancel.
 */
package com.mobvista.sdk.ad.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.mobvista.framework.utils.BitmapUtil;
import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.RequestAdResultEntity;
import com.mobvista.sdk.ad.entity.WebViewAdEntity;
import com.mobvista.sdk.ad.view.NativeOverLayWidget;
import com.mobvista.sdk.ad.view.OverLayAdWidget;

import java.util.ArrayList;
import java.util.List;

public class OverLayDialog extends WebViewDialog {

	/**
	 * Guards the one-time web-view setup within a single showing; dismiss clears it.
	 */
	private boolean initOverLayDialog = false;
	protected Activity mActivity;
	protected NativeOverLayWidget mNativeOverlayWidget;

	public OverLayDialog(Context context, AdCallbackListener adListener, SDKHelper helper, String from) {
		super(context, helper, from);
		mAdListener = adListener;
	}

	public OverLayDialog(Context context, AdCallbackListener adListener, SDKHelper helper, String from, boolean onlyPreloadData,
			int style) {
		super(context, helper, from, style);
		mAdListener = adListener;
	}

	@Override
	protected void init() {
		super.init();

		// The web branch runs once per showing. The native branch runs whenever web mode is off,
		// but builds its widget only while mNativeAdWidget is still null.
		if (!initOverLayDialog && isShowWebViewAd()) {
			initOverLayDialog = true;
			closeButton.setVisibility(View.GONE);

			mAdWebViewLayout.getAdWebView().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// Registering this object as "android" makes the @JavascriptInterface methods below
			// callable from the ad page. The line above also lets page scripts open windows
			// themselves.
			mAdWebViewLayout.getAdWebView().addJavascriptInterface(this, "android");
			mAdWebViewLayout.getAdWebView().setWebViewCatchTouch(false);

			// Puts a bundled transparent image behind the page. If decoding returns null, the
			// current window background stays.
			Bitmap bitmap = ImageUtil.decodeFileLikeResource(this, mContext,
					"/mvsdk/res/drawable/mobvista_transparent.png");
			if (bitmap != null) {
				getWindow().setBackgroundDrawable(BitmapUtil.convertBitmap2Drawable(mContext.getResources(), bitmap));
			}
			// Shows the web layout and hides the native container, the reverse of the native
			// branch below.
			if (mWebViewAdXmlLayout != null && mWebViewAdXmlLayout.getVisibility() == View.GONE) {
				mWebViewAdXmlLayout.setVisibility(View.VISIBLE);
			}
			if (mNativeLayout != null) {
				mNativeLayout.setVisibility(View.GONE);
			}

		} else if (!isShowWebViewAd()) {

			if (mNativeAdWidget == null) {
				mNativeOverlayWidget = new NativeOverLayWidget(mContext, mHelper, this, mAdListener, mFrom);
				mNativeLayout.addView(mNativeOverlayWidget);
				FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				mainLayoutParams.gravity = Gravity.CENTER;
				mNativeOverlayWidget.setLayoutParams(mainLayoutParams);
				mNativeOverlayWidget.setClickable(true);
				mNativeOverlayWidget.setNoButtonClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onCancelBtnClick();
					}
				});
				mNativeOverlayWidget.setYesButtonClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onOkBtnClick();
					}
				});
				// Storing the widget here stops later init calls from building a second one, and
				// getAdSuccess checks this field before feeding data.
				mNativeAdWidget = mNativeOverlayWidget;

			}

			if (mWebViewAdXmlLayout != null && mWebViewAdXmlLayout.getVisibility() != View.GONE) {
				mWebViewAdXmlLayout.setVisibility(View.GONE);
			}
			if (mNativeLayout != null) {
				mNativeLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void onOkBtnClick() {
		// The yes button does nothing when the widget has no selected item.
		OverLayAdWidget olaw = mNativeOverlayWidget.getSelectItem();
		if (olaw != null) {
			mHelper.onClick(olaw);
		}
	}

	protected void onCancelBtnClick() {
		dismiss();
	}
	
	@Override
	public void cancel() {
		super.cancel();
		// Stops the native widget's ad display when the dialog is cancelled.
		if(mNativeOverlayWidget!=null){
			mNativeOverlayWidget.stopDisplayAd();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The web layout is built anew on the next show and needs its settings again.
		initOverLayDialog = false;
		// Stops the native widget's ad display so it does not keep running while the dialog is
		// hidden.
		if(mNativeOverlayWidget!=null){
			mNativeOverlayWidget.stopDisplayAd();
		}
	}

	@Override
	public void show() {
		// init must run before super.show so this showing's layout is chosen and made visible.
		init();
		super.show();
	}

	@Override
	protected boolean getAdSuccess(RequestAdResultEntity adResult) {
		// Only native mode consumes the result here; in web mode this always returns false. A null
		// or empty list goes to getAdFailed instead.
		if (!isShowWebViewAd()) {
			if (mHelper != null && adResult != null && adResult.getEntityList() != null
					&& adResult.getEntityList().size() > 0) {
				if (mNativeAdWidget != null) {
					mNativeOverlayWidget.setEntityList(adResult.getEntityList());
					mNativeOverlayWidget.setVisibility(View.INVISIBLE);// 设置当前布局为不可见
					// 通知页面重置数据，重置显示动画
					mNativeOverlayWidget.resetAd();
					mNativeOverlayWidget.displayAd();
					// Called only after the widget has its new list and has restarted display.
					alwaysShowDialog();

				}
				// Returns true whenever the result holds entities, even if the native widget was
				// not built yet.
				return true;
			} else {
				getAdFailed();
			}
		}
		return false;
	}

	/**
	 * Empty override, so this dialog applies no size of its own.
	 */
	@Override
	protected void setSizeAndPosition() {
    }

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void onWebViewClick() {

	}

	/**
	 * Called from the ad page. It tracks every entity whose campaign id matches, so duplicate ids
	 * are each tracked. It does nothing without an entity list or a click listener.
	 */
	@JavascriptInterface
	public void jsTracking(int campaginid) {
		List<ApkAdEntity> entityList = mAdWebViewLayout.getEntityList();

		if (entityList == null || mOnClickListener == null) {
			return;
		}

		for (ApkAdEntity e : entityList) {
			if (e.getCampaignid() == campaginid) {
				tracking(e, mFrom);
			}
		}
	}

	/**
	 * Acts on the first matching entity only. It makes that entity the layout's current one, tells
	 * the ad listener, then passes the click to mOnClickListener with the layout as the view.
	 */
	@JavascriptInterface
	public void jsOnclick(int campaginid) {
		List<ApkAdEntity> entityList = mAdWebViewLayout.getEntityList();

		if (entityList == null || mOnClickListener == null) {
			return;
		}

		for (ApkAdEntity e : entityList) {
			if (e.getCampaignid() == campaginid) {
				mAdWebViewLayout.setEntity(e);
				if (mAdListener != null) {
					mAdListener.onAdClick();
				}
				mOnClickListener.onClick(mAdWebViewLayout);
				break;
			}
		}
	}

	@JavascriptInterface
	public void jsDismiss() {
		// Lets the page close the dialog, which also resets the web setup flag.
		dismiss();
	}

	@Override
	protected AdType getAdType() {
		return AdType.overlay;
	}

	@Override
	protected void showNativeAd() {
		// In native mode, showing the ad starts a normal ad load.
		loadAd();
	}

	@Override
	void loadNativeImage(WebViewAdEntity webViewAdEntity) {
		
	}

	@Override
	void preloadImgBeforLoadHtml(ArrayList<ApkAdEntity> entityList) {
		// Starts loading every entity's image before the HTML loads; a null list is skipped.
		if (entityList != null) {
			for (ApkAdEntity entity : entityList) {
				loadImg(entity.getImgUrl());
			}
		}
	}

	public void setAdCallbackListener(AdCallbackListener adCallbackListener) {
		mAdCallbackListener = adCallbackListener;
	}

}
