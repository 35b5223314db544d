/*
 * Handles the SDK's install and remove broadcasts by reading the packageName extra and stripping a
 * package: prefix if present. The resulting name is not used further.
 */
package com.mobvista.sdk.common;

import android.content.Context;
import android.content.Intent;

import com.mobvista.sdk.base.BaseBroadcastReceiver;

class InstallOrRemoveBroadcastReceiver extends BaseBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (MarketIntents.ACTION_APP_INSTALL.equals(action) || MarketIntents.ACTION_APP_REMOVE.equals(action)) {
			String packageName = intent.getStringExtra("packageName");
			if (packageName != null && packageName.contains("package:")) {
				packageName = packageName.substring("package:".length());
			}
		}

	}

}
