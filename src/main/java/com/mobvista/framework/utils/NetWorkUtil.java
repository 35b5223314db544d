/*
 * Answers network questions from the ConnectivityManager's active network. Both public methods
 * share getActiveNetworkInfo, which gives null when there is no manager or no active network.
 */
package com.mobvista.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers.
 */
public class NetWorkUtil {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is still connecting counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * The active network's type name in lower case, such as "wifi" or "mobile"; "" when there is
	 * no active network.
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || info.getTypeName() == null) {
			return "";
		}
		// Example: "WIFI" gives "wifi".
		return info.getTypeName().toLowerCase();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
