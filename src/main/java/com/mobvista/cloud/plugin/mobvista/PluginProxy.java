/*
 * Adapts the SDK manager to the IPlugin interface, so a host can drive banner, interstitial,
 * overlay, app wall and other ads through one object. init must run first: it builds the SDK
 * manager that onPause, onDestory, onConfigurationChanged and most load and show methods call, and
 * it schedules creation of the full-screen dialog. Each load or show call stores its request code,
 * its unit ID and, for some kinds, an ad type label in shared fields. It then passes this object
 * to the SDK as the callback. The SDK callbacks forward those stored fields to the plugin
 * listener, so every event is reported against the most recent request.
 */
package com.mobvista.cloud.plugin.mobvista;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mobvista.cloud.core.IPlugin;
import com.mobvista.cloud.core.IPlugingListener;
import com.mobvista.cloud.sdk.AdOption;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.dialog.FullScreenDialog;
import com.mobvista.sdk.ad.entity.MsgEntity;
import com.mobvista.sdk.ad.view.AnimationLayout;
import com.mobvista.sdk.ad.view.BannerAdImageLayout;
import com.mobvista.sdk.ad.view.FloatAdView;
import com.mobvista.sdk.utils.enumjar.AnimationType;

public class PluginProxy implements IPlugin ,AdCallbackListener{
    /**
     * Passed as the network name in every listener callback.
     */
    private final String name = "mobvista";
    SDKManager mSdkManager;
    IPlugingListener mListener;

    boolean isInterstitialReady = false;

    /**
     * Set only by the banner, interstitial, overlay and app wall calls; the floating, soft kitty,
     * quit, return and splash calls leave the previous label in place, and it stays empty until
     * one of the four runs.
     */
    String adType = "";
    /**
     * Overwritten by each request, so a callback from an earlier request is reported with the
     * later request's code and unit ID.
     */
    long mReqCode = 0;

    String mUnitID = "";

    /**
     * The no-argument constructor binds to the looper of the constructing thread, so this object
     * must be created on a thread that has one, such as the main thread.
     */
    Handler mHandler = new Handler();
    /**
     * Counts how many times the delayed dialog task has seen no window flags yet; init resets it.
     */
    int retryTimes;

    @Override
    public void init(final Context context, String pubID, String appID) {
        // Falls back to 1 when appID is null or not numeric: "42" gives 42, and "abc" prints the
        // parse error and keeps 1.
        int appId = 1;
        try{
            appId = Integer.parseInt(appID);
        }catch (Exception e){
            e.printStackTrace();
        }
        mSdkManager=new SDKManager(context, pubID, appId);
        retryTimes = 0;
        // Wait until the window flags are known, then build the full-screen dialog with a matching theme
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A dialog that loadInterstitialAd built meanwhile is kept.
                if (mFullScreenDialog != null) {
                    return;
                }
                // Trace with flags that stay 0: runs at 500 ms, then every 500 ms, raising
                // retryTimes each time; the tenth run reaches 10 and stops reposting, so after
                // about 5 s no dialog is built here and loadInterstitialAd must create one.
                if (isFullScreen(context) != 0) {
                    if (isFullScreen(context)==1) {
                        mFullScreenDialog = new FullScreenDialog(context, mSdkManager, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    } else {
                        mFullScreenDialog = new FullScreenDialog(context, mSdkManager, android.R.style.Theme_Translucent_NoTitleBar);
                    }
                } else {
                    retryTimes++;
                    if (retryTimes < 10) {
                        mHandler.postDelayed(this, 500);
                    }
                }
            }
        } ,500);
    }

    // 0: window flags not set yet, 1: full screen, 2: not full screen
    public int isFullScreen(Context cx) {
        // A context that is not an Activity always yields 2, so it gets the non-full-screen theme.
        if (cx instanceof Activity) {
            int flag = ((Activity)cx).getWindow().getAttributes().flags;
            if (flag == 0 ) {
                return 0;
            }
            // Any nonzero flags without the FLAG_FULLSCREEN bit fall through to 2.
            if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                return 1;
            }
        }
        return 2;
    }

    @Override
    public void onResume() {
        if (mFloatingAdView != null) {
            mFloatingAdView.onResume();
        }
        if (mBanner != null) {
            mBanner.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mFloatingAdView != null) {
            mFloatingAdView.onPause();
        }
        if (mBanner != null) {
            mBanner.onPause();
        }
        // Needs init to have run, since mSdkManager is only assigned there.
        mSdkManager.onPause();

    }

    @Override
    public void onDestory() {
        if (mFloatingAdView != null) {
            mFloatingAdView.onDestory();
        }
        if (mBanner != null) {
            mBanner.onDestory();
        }
        mSdkManager.onDestory();


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mSdkManager.onConfigurationChanged(newConfig);
        if (mFloatingAdView != null) {
            mFloatingAdView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public int getSupportAdTypes() {
        return 510;
    }

    @Override
    public void setPluginListener(IPlugingListener listener) {
        this.mListener = listener;
    }


    BannerAdImageLayout mBanner;
    public View getBannerAdView(long reqCode, Activity activity, AdOption op, String unitID) {
        adType = "banner";
        mReqCode = reqCode;
        mUnitID = unitID;
        // Default refresh time used when no option is given.
        int refreshTime = 20;
        if (op != null) {
            refreshTime = op.getRefreshTime();
        }
        // Only the first call creates the banner; later calls reuse it and ignore the new activity
        // and refresh time.
        if (mBanner==null) {
            mBanner = mSdkManager.getBannerView(activity, refreshTime);
        }
        // The ad is shown on every call, including reuse of an existing banner.
        mSdkManager.showBannerAd(mBanner, this);
        return mBanner;
    }

    FullScreenDialog mFullScreenDialog;
    @Override
    public void loadInterstitialAd(long reqCode, Activity activity, AdOption op, String unitID) {
        // The delayed task in init then keeps this dialog and its theme.
        if(mFullScreenDialog==null) {
            // Always uses the full-screen theme, whatever the window flags are.
            mFullScreenDialog = new FullScreenDialog(activity, mSdkManager, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }

        adType = "full_screen";
        mReqCode = reqCode;
        mUnitID = unitID;

        mSdkManager.loadFullScreenDatas(mFullScreenDialog, this);

    }

    @Override
    public void showInterstitialAd(long reqCode) {
        // reqCode is unused; the dialog shown is whichever loadInterstitialAd or the init task
        // built, so a load should come first.
        mSdkManager.showFullScreenAd(mFullScreenDialog, this);
    }

    @Override
    public boolean isInterstitialAdReady(long reqCode) {

        return true;
    }

    @Override
    public void loadOverlayAd(long reqCode, Activity activity) {
        adType = "overlay";
        mReqCode = reqCode;
        // Overlay and app wall requests take no unit ID, so the one from the previous request is
        // cleared.
        mUnitID = "";
        mSdkManager.loadOverlayDatas(this);
    }

    @Override
    public void showOverlayAd(long reqCode) {
        mSdkManager.showOverlayAd(this);
    }

    @Override
    public boolean isOverlayAdReady(long reqCode) {
        return true;
    }

    @Override
    public void loadAppWallAd(long reqCode, Activity activity) {
        adType = "appwall";
        mReqCode = reqCode;
        mUnitID = "";
        mSdkManager.loadAppWallDatas(this);
    }

    @Override
    public void showAppWallAd(long reqCode) {
        mSdkManager.showAppWallAd(this);
    }

    @Override
    public boolean isAppWallAdReady(long reqCode) {
        return true;
    }

    FloatAdView mFloatingAdView;
    @Override
    public void showFloatingAd(long reqCode, Activity activity) {
        mReqCode = reqCode;
        mUnitID = "";
        // Only the first call creates the view; later calls just update the request code and unit
        // ID. The lifecycle methods reach the view through this field.
        if (mFloatingAdView==null) {
            mFloatingAdView = new FloatAdView(activity, this);
        }
    }

    @Override
    public void showSoftKittyAd(long reqCode, Activity activity) {
        mReqCode = reqCode;
        mUnitID = "";
        // Each call adds a new full-size layout to the activity; no reference is kept, so the
        // lifecycle methods never reach it.
        AnimationLayout softkittyView = new AnimationLayout(activity, AnimationType.soft_kitty);
        activity.addContentView(softkittyView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void showQuitAds(long reqCode) {
        mReqCode = reqCode;
        mUnitID = "";
        // Like the return and splash calls, this leaves adType at the previous label.
        mSdkManager.showQuitAds();
    }

    @Override
    public void showReturnAds(long reqCode) {
        mReqCode = reqCode;
        mUnitID = "";
        mSdkManager.showReturnAds();
    }

    @Override
    public void showSplashAd(long reqCode, int defaultPic, String packageName) {
        mReqCode = reqCode;
        mUnitID = "";
        mSdkManager.showSplashAd(defaultPic,packageName);
    }


    @Override
    public void onAdClick() {
        if(mListener != null){
            mListener.onAdClick(mReqCode, name, adType, mUnitID);
        }
    }

    @Override
    public void onAdClose() {
        if(mListener != null){
            mListener.onAdClose(mReqCode, name, adType, mUnitID);
        }
    }

    @Override
    public void onAdError(MsgEntity msgEntity) {
        if(mListener != null){
            // The SDK's error details are dropped; this, onNoAd and onFailedToReceiveAd all report
            // the same load failure.
            mListener.onAdFailToLoad(mReqCode, name, adType, mUnitID);
        }
    }

    @Override
    public void onAdShow() {
        if(mListener != null){
            mListener.onAdShow(mReqCode, name, adType, mUnitID);
        }
    }

    @Override
    public void onNoAd() {
        if(mListener != null){
            mListener.onAdFailToLoad(mReqCode, name, adType, mUnitID);
        }
    }

    @Override
    public void onFailedToReceiveAd() {
        if(mListener != null){
            mListener.onAdFailToLoad(mReqCode, name, adType, mUnitID);
        }
    }

    @Override
    public void onReceiveAd() {
        if(mListener != null){
            // A received ad is reported to the listener as loaded.
            mListener.onAdLoaded(mReqCode, name, adType, mUnitID);
        }
    }
}
