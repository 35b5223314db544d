/*
 * Relays system package install, removal and replacement broadcasts as the SDK's own MarketIntents
 * actions. Each relayed intent carries the bare package name in a packageName extra.
 */
package com.mobvista.sdk.common;

import android.content.Context;
import android.content.Intent;

import com.mobvista.sdk.base.BaseBroadcastReceiver;

/**
 * 应用程序安装或卸载监听器
 */
public class AppReceiver extends BaseBroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = intent.getDataString();
        // Intent data arrives as a URI such as package:com.example.app, which becomes
        // com.example.app; data without the prefix, or no data at all, yields an empty name.
        if (packageName != null && packageName.contains("package:")) {
            packageName = packageName.substring("package:".length());
        } else {
            packageName = "";
        }
        // Any other action sends nothing.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
        	Intent pkgIntent = new Intent(MarketIntents.ACTION_APP_REMOVE);
        	pkgIntent.putExtra("packageName", packageName);
        	context.sendBroadcast(pkgIntent);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
        	Intent pkgIntent = new Intent(MarketIntents.ACTION_APP_INSTALL);
        	pkgIntent.putExtra("packageName", packageName);
        	context.sendBroadcast(pkgIntent);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
        	Intent pkgIntent = new Intent(MarketIntents.ACTION_APP_REPLACE);
        	pkgIntent.putExtra("packageName", packageName);
        	context.sendBroadcast(pkgIntent);
        }
    }

}
