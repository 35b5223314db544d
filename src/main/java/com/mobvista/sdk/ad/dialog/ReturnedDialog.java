/*
 * Full-screen ad dialog for the return flow. The second constructor takes its helper from an
 * SDKManager, passes no ad listener and uses the fixed source "back_fullscreen".
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;

import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.common.SDKHelper;

public class ReturnedDialog extends FullScreenDialog {
	
	public ReturnedDialog(Context context, AdCallbackListener adListener, SDKHelper helper, String from,int ownAnimStyle) {
		super(context, adListener, helper, from,ownAnimStyle);
	}
	
	public ReturnedDialog(Context context,SDKManager manager, int ownAnimStyle) {
		this(context, null ,manager.getHelper(), "back_fullscreen",ownAnimStyle);
	}

}
