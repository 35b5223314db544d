/*
 * A translucent, full-size dialog whose entire content is a fly-in ad widget that fills the
 * window. show sizes the window, displays it and then restarts the widget's display. The dialog
 * passes itself to the widget as the ITracking target, and its tracking does nothing but return
 * true.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.widget.FrameLayout;

import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.view.NativeFlyInWidget;

public class NativeAdDialog extends NewAbsSizeDialog implements ITracking {

    // 信息数据
 	private NativeFlyInWidget rlytMain;
 	
 	private AdCallbackListener mAdListener;
 	
 	public NativeAdDialog(Context context, SDKManager sdkManager, ITracking t, AdCallbackListener adListener) {
 		this(context,sdkManager.getHelper(), adListener);
 	}
 	
	public NativeAdDialog(Context context, SDKHelper helper, AdCallbackListener adListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mAdListener = adListener;
		// The source name "2d_fullscreen" is fixed here for every instance.
		rlytMain = new NativeFlyInWidget(context, helper, this, mAdListener,"2d_fullscreen");
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
        rlytMain.setLayoutParams(mainLayoutParams);
        setContentView(rlytMain);
	}

	@Override
	public void show() {
		this.setSizeAndPosition(1.0, 1.0);
		super.show();
		// Runs after super.show so the widget resets and displays once it is attached to a visible
		// window.
		rlytMain.resetAd();
		rlytMain.displayAd();
	}

	@Override
	public boolean tracking(ApkAdEntity defaultApk, String fromName) {
		return true;
	}

}
