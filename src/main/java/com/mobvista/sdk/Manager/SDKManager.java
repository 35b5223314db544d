/*
 * Public entry point that apps construct and call. The constructor stores the key and app id in
 * static Manifest fields, creates the SDKHelper, initialises the shared SDKControl, and loads the
 * default ads. Almost every other method forwards to the helper behind a null check. So after a
 * failed construction or after onDestory, those calls do nothing and the getters return null.
 */
package com.mobvista.sdk.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.mobvista.framework.utils.LogUtil;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.dialog.AppWallAdDialog;
import com.mobvista.sdk.ad.dialog.FullScreenDialog;
import com.mobvista.sdk.ad.view.BannerAdImageLayout;
import com.mobvista.sdk.framework.agent.Agent;
import com.mobvista.sdk.utils.Manifest;

public class SDKManager {

    private SDKHelper mHelper;

    public SDKManager(Context context) {
        // Passes a null key and app id -1; setKey can supply real values later.
        this(context, null, -1);
    }

    public SDKManager(Context context, String apiKey, int appId) {
        try {
            // Manifest fields are static, so the most recently constructed manager sets the key
            // and app id for all of them.
            Manifest.appId = appId;
            Manifest.apiKey = apiKey;
            mHelper = new SDKHelper(context);
            // Only the first context passed to SDKControl is kept. Later managers reuse that
            // singleton as it is.
            SDKControl.getInstance(context).init();
            LogUtil.d("id", context + "");
            mHelper.loadDefaultAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the key through the helper only; the Manifest fields set by the constructor are not
     * touched here.
     */
    public void setKey(String apiKey, int appId) {
        if (mHelper != null) {
            mHelper.setKey(apiKey, appId);
        }
    }

    /**
     * 展示banner广告
     */
    public void showBannerAd(BannerAdImageLayout bannerView, AdCallbackListener acl) {
        if (mHelper != null) {
            mHelper.showBanner(bannerView, acl);
        }
    }

    /**
     * 展示banner广告
     */
    public BannerAdImageLayout getBannerView(Activity activity, ViewGroup.LayoutParams layoutParams, int refreshTime) {
        if (mHelper == null) {
            return null;
        } else {
            return mHelper.getBannerView(activity, layoutParams, refreshTime);
        }
    }

    /**
     * 展示banner广告
     */
    public BannerAdImageLayout getBannerView(Activity activity, int refreshTime) {
        if (mHelper == null) {
            return null;
        } else {
            return mHelper.getBannerView(activity, refreshTime);
        }
    }

    /**
     * 加载默认appid下的所有能加载的广告
     */
    public void loadAd() {
        if (mHelper != null) {
            mHelper.loadDefaultAd();
        }
    }

    /**
     * Appwall Dialog
     */
    public AppWallAdDialog getmFullScreenDialog() {
        if (mHelper == null) {
            return null;
        } else {
            return mHelper.getmFullScreenDialog();
        }
    }

    /**
     * 展示banner广告
     */
    public void showBannerAd(BannerAdImageLayout bannerView) {
        // Single-argument overloads like this one forward with a null listener.
        showBannerAd(bannerView, null);
    }

    /**
     * 展示IskyOverlay广告
     */
    public void showOverlayAd(AdCallbackListener acl) {
        if (mHelper != null) {
            mHelper.showOverlayAd(acl);
        }
    }

    public void loadAppWallDatas() {
        if (mHelper != null) {
            mHelper.loadAppWallDatas();
        }
    }

    public void loadAppWallDatas(AdCallbackListener acl) {
        if (mHelper != null) {
            mHelper.loadAppWallDatas(acl);
        }
    }

    public void loadFullScreenDatas(FullScreenDialog fullScreenDialog) {
        // Unlike the show methods, both loadFullScreenDatas overloads also ignore a null dialog.
        if (fullScreenDialog != null && mHelper != null) {
            mHelper.loadFullScreenDatas(fullScreenDialog);
        }
    }

    public void loadFullScreenDatas(FullScreenDialog fullScreenDialog, AdCallbackListener acl) {
        if (fullScreenDialog != null && mHelper != null) {
            mHelper.loadFullScreenDatas(fullScreenDialog, acl);
        }
    }

    public void loadOverlayDatas() {
        if (mHelper != null) {
            mHelper.loadOverlayDatas();
        }
    }

    public void loadOverlayDatas(AdCallbackListener acl) {
        if (mHelper != null) {
            mHelper.loadOverlayDatas(acl);
        }
    }

    public void showNativeFlyInAd(AdCallbackListener acl) {
        if (mHelper != null) {
            mHelper.showNativeFlyInAd(acl);
        }
    }

    /**
     * 展示IskyOverlay广告
     */
    public void showNativeOverlayAd(AdCallbackListener acl) {
        if (mHelper != null) {
            mHelper.showNativeOverLayAd(acl);
        }
    }

    /**
     * 展示quit退出广告
     */
    public void showOverlayAd() {
        showOverlayAd(null);
    }

    /**
     * 展示appwall广告
     */
    public void showAppWallAd(AdCallbackListener acl) {
        if (mHelper != null) {
            mHelper.showAppWall(acl);
        }
    }

    /**
     * 展示appwall广告
     */
    public void showAppWallAd() {
        showAppWallAd(null);
    }

    /**
     * 展示全屏广告
     */
    public void showFullScreenAd(FullScreenDialog fullScreenDialog) {
        // Neither this method nor the two-argument overload checks the dialog for null before
        // passing it to the helper.
        showFullScreenAd(fullScreenDialog, null);
    }

    /**
     * Runs Agent teardown, then SDKControl teardown, then helper teardown. getInstance(null)
     * returns the existing singleton; if none exists, it creates one with a null context and tears
     * it down at once. Clearing mHelper turns all later calls into no-ops.
     */
    public void onDestory() {
        Agent.onDestroy();
        SDKControl.getInstance(null).onDestory();
        if (mHelper != null) {
            mHelper.onDestory();
            mHelper = null;
        }
    }

    /**
     * Returns null after onDestory or after a failed construction.
     */
    public SDKHelper getHelper() {
        return mHelper;
    }

    /**
     * 展示全屏广告
     */
    public void showFullScreenAd(FullScreenDialog fullScreenDialog, AdCallbackListener acl) {
        if (mHelper != null) {
            mHelper.showFullScreenAdActivity(fullScreenDialog, acl);
        }
    }

    /**
     * 横竖屏切换
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mHelper != null) {
            mHelper.onConfigurationChanged(newConfig);
        }
    }

    public void onPause() {
        if (null != mHelper) {
            mHelper.onPause();
        }
    }

    /**
     * Only switches the helper's back ad on or off. It does not repeat the SDK startup done in the
     * constructor.
     */
    public void init(boolean isShowbackAd) {
        if (null != mHelper) {
            mHelper.showBackAd(isShowbackAd);
        }
    }

    /**
     * 展示不切换APP的中心广告（iskyMessage）
     */
    public void showReturnAds() {
        if (mHelper != null) {
            mHelper.showReturnAds();
        }
    }

    /**
     * 展示切换APP的公告（iskyOverlay）
     */
    public void showQuitAds() {
        if (mHelper != null) {
            mHelper.showQuitAds();
        }
    }

    public void showSplashAd(int logoId, String name) {
        if (mHelper != null) {
            mHelper.showSplashAd(logoId, name);
        }
    }

}
