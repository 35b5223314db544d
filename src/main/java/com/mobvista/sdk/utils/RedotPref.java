/*
 * Persists one long under key "click_time" in the "RedotPref" preference file; getClickTime
 * returns 0 until putClickTime has written it.
 */
package com.mobvista.sdk.utils;

import android.content.Context;

import com.mobvista.sdk.framework.common.preference.PreferenceOpenHelper;

public class RedotPref extends PreferenceOpenHelper {
	private static String NAME = "RedotPref";

	public RedotPref(Context context) {
		super(context, NAME);
	}

	public interface Keys {
		String SAVE_TIME = "click_time";
	}

	public long getClickTime() {
		return getLong(Keys.SAVE_TIME, 0);
	}

	public void putClickTime(long save_time) {
		putLong(Keys.SAVE_TIME, save_time);
	}
}
