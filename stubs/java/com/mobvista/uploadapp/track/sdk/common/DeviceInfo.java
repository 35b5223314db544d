// Stand-in for DeviceInfo of a separate tracking library that ships outside this project and
// cannot be obtained; it keeps only the device id lookup this SDK calls, so the sources build and run.
package com.mobvista.uploadapp.track.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Holds this device's own id: the ANDROID_ID, or when there is none, a random UUID kept in
 * SharedPreferences so that it stays the same across runs.
 */
public class DeviceInfo {

	private static final String PREF_NAME = "track_device_info";
	private static final String KEY_SELF_ID = "self_id";

	private static String sSelfId;

	/**
	 * Called by TrackId.init; later calls keep the id already found.
	 */
	public static synchronized void init(Context context) {
		if (sSelfId != null) {
			return;
		}
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
					Context.MODE_PRIVATE);
			id = sp.getString(KEY_SELF_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				sp.edit().putString(KEY_SELF_ID, id).commit();
			}
		}
		sSelfId = id;
	}

	/**
	 * Null until TrackId.init has run.
	 */
	public static synchronized String getSelfId() {
		return sSelfId;
	}
}
