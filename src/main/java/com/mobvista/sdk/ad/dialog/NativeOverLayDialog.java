/*
 * An overlay dialog puts an ad widget in the centre of a full-size, semi-transparent dark
 * backdrop. A tap on the backdrop cancels the dialog, while the widget takes its own taps so they
 * don't reach the backdrop. show resets and displays the widget, and both dismiss and cancel stop
 * the widget's display before closing. The dialog passes itself to the widget as the ITracking
 * target, and its tracking only returns true.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.view.NativeOverLayWidget;

import java.util.ArrayList;
import java.util.List;

public class NativeOverLayDialog extends NewAbsSizeDialog implements ITracking{

	// 外围布局
	private FrameLayout mAdLayout;
    // 信息数据
 	private NativeOverLayWidget rlytMain;
 	
 	private AdCallbackListener mAdListener;
 	
 	public NativeOverLayDialog(Context context, SDKManager sdkManager, ITracking t, AdCallbackListener adListener) {
 		this(context,sdkManager.getHelper(), adListener);
 	}
 	
	public NativeOverLayDialog(Context context, SDKHelper helper, AdCallbackListener adListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mAdListener = adListener;
		
		mAdLayout = new FrameLayout(getContext());
		mAdLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mAdLayout.setBackgroundColor(0xAA000000);	// 半透明背景
		// Clickable so that taps outside the ad reach the listener below.
		mAdLayout.setClickable(true);
		// 如果点击会取消这个dialog
		mAdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		// 设置外围醒目的图层
		this.setContentView(mAdLayout);
		
		// 设置广告区域
		rlytMain = new NativeOverLayWidget(getContext(), helper , this, mAdListener, "html_overlay");
		
		// 设置布局
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mainLayoutParams.gravity = Gravity.CENTER;
		rlytMain.setLayoutParams(mainLayoutParams);
		// 设置布局可点击，拦截用户点击请求，不让响应下一层的请求
		rlytMain.setClickable(true);
		rlytMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
				
		rlytMain.setYesButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), "Yes button is click", Toast.LENGTH_SHORT).show();
			}
		});
		
		rlytMain.setNoButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), "No button is click", Toast.LENGTH_SHORT).show();
			}
		});
		
		mAdLayout.addView(rlytMain);
	}

	@Override
	public void show() {
		this.setSizeAndPosition(1.0, 1.0);
		super.show();
		// Hidden right after showing; displayAd is left to reveal the widget.
		rlytMain.setVisibility(View.INVISIBLE);
		
		// 测试数据
		List<ApkAdEntity> entityList = new ArrayList<ApkAdEntity>();
		for(int i = 0; i < 3; i++) {
			ApkAdEntity entity = new ApkAdEntity();
			entityList.add(entity);
		}
		
		rlytMain.setEntityList(entityList);
		rlytMain.resetAd();
		rlytMain.displayAd();
	}

	@Override
	public boolean tracking(ApkAdEntity defaultApk, String fromName) {
		return true;
	}
	
	@Override
	public void dismiss() {
		// Display is stopped before closing the window, on both the dismiss and cancel paths.
		rlytMain.stopDisplayAd();
		super.dismiss();
	}
	
	@Override
	public void cancel() {
		rlytMain.stopDisplayAd();
		super.cancel();
	}

}
