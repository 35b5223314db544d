// Stand-in for the host program's IPlugin type, which the program loading the plug-in provides;
// only the methods PluginProxy implements are kept.
package com.mobvista.cloud.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.mobvista.cloud.sdk.AdOption;

/**
 * What the host calls on an ad plug-in: lifecycle, then loading and showing each ad type.
 */
public interface IPlugin {

    public void init(Context context, String pubID, String appID);

    public void onResume();

    public void onPause();

    public void onDestory();

    public void onConfigurationChanged(Configuration newConfig);

    public int getSupportAdTypes();

    public void setPluginListener(IPlugingListener listener);

    public View getBannerAdView(long reqCode, Activity activity, AdOption op, String unitID);

    public void loadInterstitialAd(long reqCode, Activity activity, AdOption op, String unitID);

    public void showInterstitialAd(long reqCode);

    public boolean isInterstitialAdReady(long reqCode);

    public void loadOverlayAd(long reqCode, Activity activity);

    public void showOverlayAd(long reqCode);

    public boolean isOverlayAdReady(long reqCode);

    public void loadAppWallAd(long reqCode, Activity activity);

    public void showAppWallAd(long reqCode);

    public boolean isAppWallAdReady(long reqCode);

    public void showFloatingAd(long reqCode, Activity activity);

    public void showSoftKittyAd(long reqCode, Activity activity);

    public void showQuitAds(long reqCode);

    public void showReturnAds(long reqCode);

    public void showSplashAd(long reqCode, int defaultPic, String packageName);
}
