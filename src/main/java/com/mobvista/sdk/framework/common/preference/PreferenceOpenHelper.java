/*
 * Wraps one private SharedPreferences file per name, reading with a default and writing each value
 * through commit, which blocks until the value is on disk.
 */
package com.mobvista.sdk.framework.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the named private preference stores; each put is written at once.
 */
public class PreferenceOpenHelper {

	protected SharedPreferences mPreferences;

	public PreferenceOpenHelper(Context context, String name) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	/**
	 * Returns defValue only when the key is absent; a key stored as another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}
}
