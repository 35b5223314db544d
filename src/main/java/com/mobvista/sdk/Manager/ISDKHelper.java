/*
 * Declares the ad operations a helper offers: showing overlay, app wall, banner and full-screen
 * ads, each reporting through an optional AdCallbackListener, plus hooks for orientation changes,
 * teardown and loading the default ads.
 */
package com.mobvista.sdk.Manager;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.ad.dialog.AppWallAdDialog;
import com.mobvista.sdk.ad.dialog.WebViewDialog;
import com.mobvista.sdk.ad.view.BannerAdImageLayout;

public interface ISDKHelper {
	/**
	 * 展示quit退出广告
	 */
	public void showOverlayAd(AdCallbackListener acl);
	/**
	 * 展示appwall广告
	 */
	public void showAppWall(AdCallbackListener acl);
	/**
	 * 展示banner
	 */
	public void showBanner(BannerAdImageLayout bannerView, AdCallbackListener acl);
	/**
	 * 展示全屏广告
	 */
	public void showFullScreenAdActivity(WebViewDialog fullScreenDialog, AdCallbackListener acl);
	/**
	 * 横竖屏切换
	 */
	public void onConfigurationChanged(Configuration newConfig);

	/**
	 * Returns a banner view for the activity, sized by the given layout params and refreshed per
	 * refreshTime.
	 */
	public BannerAdImageLayout getBannerView(Activity activity, ViewGroup.LayoutParams layoutParams, int refreshTime);

	public void onDestory();

	public void loadDefaultAd();

	public AppWallAdDialog getmFullScreenDialog();

	/**
	 * Same as the overload above, but the caller supplies no layout params.
	 */
	public BannerAdImageLayout getBannerView(Activity activity, int refreshTime);
}
