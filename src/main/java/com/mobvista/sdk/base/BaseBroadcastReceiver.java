/*
 * Base for the SDK's broadcast receivers; its onReceive ignores every intent, leaving handling to
 * subclasses.
 */
package com.mobvista.sdk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
	}

}
