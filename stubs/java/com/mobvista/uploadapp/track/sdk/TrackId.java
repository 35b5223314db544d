// Stand-in for TrackId of a separate tracking library that ships outside this project and
// cannot be obtained; it keeps only the entry point this SDK calls, so the sources build and run.
package com.mobvista.uploadapp.track.sdk;

import android.content.Context;

import com.mobvista.uploadapp.track.sdk.common.DeviceInfo;

/**
 * Start-up of the tracking library: works out this device's id for DeviceInfo.getSelfId.
 */
public class TrackId {

	public static void init(Context context) {
		DeviceInfo.init(context);
	}
}
