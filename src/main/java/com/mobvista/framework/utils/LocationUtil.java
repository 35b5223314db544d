/*
 * Finds the newest last known location over the enabled location providers, using the Context
 * given at construction.
 */
package com.mobvista.framework.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * Reads the device's last known location.
 */
public class LocationUtil {

	private Context mContext;

	public LocationUtil(Context context) {
		mContext = context;
	}

	/**
	 * The newest last known fix among the enabled providers, or null when there is none or the
	 * location permission is missing.
	 */
	public Location getLocation() {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			// Passing true limits the list to enabled providers.
			List<String> providers = lm.getProviders(true);
			for (String provider : providers) {
				Location loc = lm.getLastKnownLocation(provider);
				// The newer fix wins by its time; equal times keep the first one found.
				if (loc != null && (best == null || loc.getTime() > best.getTime())) {
					best = loc;
				}
			}
		} catch (Exception e) {
			// A SecurityException from a missing permission lands here and drops any fix found so
			// far.
			return null;
		}
		return best;
	}
}
