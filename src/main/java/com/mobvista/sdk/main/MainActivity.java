/*
 * Demo screen that drives an SDKManager through every ad format it exposes. onCreate builds the
 * manager, shows a splash and a banner, inflates the layout from a resource path, overlays an
 * animation view, and preloads app-wall, full-screen and overlay data with listeners that only
 * toast. Buttons in that layout route to onClick, which asks the manager to show the matching ad.
 * The lifecycle methods forward pause, resume, destroy and configuration changes to the manager
 * and the ad views. They rely on the fields set in onCreate, so onCreate must run first.
 */
package com.mobvista.sdk.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.dialog.FullScreenDialog;
import com.mobvista.sdk.ad.entity.MsgEntity;
import com.mobvista.sdk.ad.view.AnimationLayout;
import com.mobvista.sdk.ad.view.BannerAdImageLayout;
import com.mobvista.sdk.ad.view.FloatAdView;
import com.mobvista.sdk.framework.content.R;
import com.mobvista.sdk.framework.content.RemoteLayoutInflater;
import com.mobvista.framework.utils.LogUtil;
import com.mobvista.sdk.utils.enumjar.AnimationType;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * The same path both inflates the layout and keys every R.getViewID lookup, so they must stay
     * in step.
     */
    String LAYOUT_XML = "/mvsdk/res/layout/mobvista_activity_main.xml";
    /**
     * Shared by the banner, the float view and every button-triggered show; only onNoAd and
     * onAdError react.
     */
    AdCallbackListener mAdListener = new AdCallbackListener() {

        @Override
        public void onNoAd() {
            Toast.makeText(MainActivity.this, "onNoAd", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailedToReceiveAd() {
        }

        @Override
        public void onAdError(MsgEntity msg) {
            Toast.makeText(MainActivity.this, "onAdError, please check your network", Toast.LENGTH_SHORT).show();
            Log.e("onAdError", msg.getMsg());
        }

        @Override
        public void onAdClose() {
        }

        @Override
        public void onReceiveAd() {
        }

        @Override
        public void onAdShow() {

        }

        @Override
        public void onAdClick() {
        }
    };
    /**
     * These fields are assigned in onCreate; onPause, onResume and onDestroy dereference them
     * without null checks.
     */
    private FloatAdView mAdView;
    private BannerAdImageLayout bannerView;
    private SDKManager mSdkManager;
    private FullScreenDialog mFullScreenDialog;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the orientation as its integer Configuration constant.
        LogUtil.d("ori", getResources().getConfiguration().orientation + "");
        mSdkManager = new SDKManager(this, "YOUR_APP_KEY", 1);
        mSdkManager.showSplashAd(com.mobvista.sdk.main.R.drawable.ic_launcher, "Mobvista Demo");

        RemoteLayoutInflater inflater = new RemoteLayoutInflater(this);
        // The layout comes from a file path rather than R.layout, so its view IDs must be resolved
        // through R.getViewID.
        View layout = inflater.inflate(LAYOUT_XML, null);
        setContentView(layout);

        mAdView = new FloatAdView(this, mAdListener);

        // findViewById on the activity only finds this view because the layout was set as content
        // just above.
        bannerView = ((BannerAdImageLayout) findViewById(R.getViewID(LAYOUT_XML, "banner_view")));
        mSdkManager.showBannerAd(bannerView, mAdListener);

        // Each button shares this activity as listener; onClick tells them apart by resolved ID.
        final View overlayButton = layout.findViewById(R.getViewID(LAYOUT_XML, "btn_overlay"));
        overlayButton.setOnClickListener(this);

        final View nativeOverlayButton = layout.findViewById(R.getViewID(LAYOUT_XML, "btn_native_overlay"));
        nativeOverlayButton.setOnClickListener(this);

        final View nativeFlyInButton = layout.findViewById(R.getViewID(LAYOUT_XML, "btn_native_flyin"));
        nativeFlyInButton.setOnClickListener(this);

        final View appWallButton = layout.findViewById(R.getViewID(LAYOUT_XML, "btn_appwall"));
        appWallButton.setOnClickListener(this);

        final View webViewButton = layout.findViewById(R.getViewID(LAYOUT_XML, "btn_webview"));
        webViewButton.setOnClickListener(this);

        AnimationLayout animationView = new AnimationLayout(this, AnimationType.soft_kitty);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // addContentView stacks the full-size animation view on top of the inflated layout instead
        // of replacing it.
        addContentView(animationView, params);

        // Created here so the same dialog can be preloaded below and later shown from onClick.
        mFullScreenDialog = new FullScreenDialog(this, mSdkManager, android.R.style.Theme_Translucent_NoTitleBar);

        // Preloads app-wall data; its listener only toasts on success or failure.
        mSdkManager.loadAppWallDatas(new AdCallbackListener() {

            @Override
            public void onReceiveAd() {
                Toast.makeText(MainActivity.this, "AppWall------->onReceiveAd", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onNoAd() {
            }

            @Override
            public void onFailedToReceiveAd() {
                Toast.makeText(MainActivity.this, "AppWall------->onFailedToReceiveAd", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdError(MsgEntity msg) {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onAdClick() {
            }
        });

        // Preloads into the dialog that the btn_webview click later passes to showFullScreenAd.
        mSdkManager.loadFullScreenDatas(mFullScreenDialog, new AdCallbackListener() {

            @Override
            public void onReceiveAd() {
                Toast.makeText(MainActivity.this, "FullScreen------->onReceiveAd", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onNoAd() {

            }

            @Override
            public void onFailedToReceiveAd() {
                Toast.makeText(MainActivity.this, "FullScreen------->onFailedToReceiveAd", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onAdError(MsgEntity msg) {

            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onAdClick() {

            }
        });

        // Preloads overlay data; the btn_overlay click later shows it.
        mSdkManager.loadOverlayDatas(new AdCallbackListener() {

            @Override
            public void onReceiveAd() {
                Toast.makeText(MainActivity.this, "Overlay------->onReceiveAd", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onNoAd() {

            }

            @Override
            public void onFailedToReceiveAd() {
                Toast.makeText(MainActivity.this, "Overlay------->onFailedToReceiveAd", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onAdError(MsgEntity msg) {

            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onAdClick() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // The checks are independent ifs, and each re-resolves its ID by name; a click matches at
        // most one of the five IDs.
        if (v.getId() == R.getViewID(LAYOUT_XML, "btn_overlay")) {
            mSdkManager.showOverlayAd(mAdListener);
        }

        if (v.getId() == R.getViewID(LAYOUT_XML, "btn_native_overlay")) {
            mSdkManager.showNativeOverlayAd(mAdListener);
        }

        if (v.getId() == R.getViewID(LAYOUT_XML, "btn_native_flyin")) {
            mSdkManager.showNativeFlyInAd(mAdListener);
        }

        if (v.getId() == R.getViewID(LAYOUT_XML, "btn_appwall")) {
            mSdkManager.showAppWallAd(mAdListener);
        }

        if (v.getId() == R.getViewID(LAYOUT_XML, "btn_webview")) {
            mSdkManager.showFullScreenAd(mFullScreenDialog, mAdListener);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The back key-down is consumed and shows quit ads, so the default back handling never
        // runs; other keys go to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            mSdkManager.showQuitAds();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the float view first, then the manager.
        mAdView.onDestory();
        mSdkManager.onDestory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdView.onPause();
        // The banner is paused alongside the float view before the manager is paused.
        bannerView.onPause();
        mSdkManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.onResume();
        bannerView.onResume();
        // On returning to the foreground the manager is asked to show return ads; its onPause has
        // no matching resume call here.
        mSdkManager.showReturnAds();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The platform only calls this when the activity declares that it handles configuration
        // changes; the change goes to the manager and then to the float view.
        mSdkManager.onConfigurationChanged(newConfig);
        // Only mAdView is null-checked before the change is forwarded to it.
        if (mAdView != null) {
            mAdView.onConfigurationChanged(newConfig);
        }
    }
}
