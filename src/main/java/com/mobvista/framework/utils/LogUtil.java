/*
 * Thin wrapper over android.util.Log: d logs under the caller's tag, e under the fixed TAG.
 */
package com.mobvista.framework.utils;

import android.util.Log;

import com.mobvista.sdk.main.DebugParam;

/**
 * Log helper. Debug lines are written only while DebugParam.LOG_PRINT is set; errors always are.
 */
public class LogUtil {

	private static final String TAG = "SDK";

	public static void d(String tag, String msg) {
		if (DebugParam.LOG_PRINT) {
			Log.d(tag, msg);
		}
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
