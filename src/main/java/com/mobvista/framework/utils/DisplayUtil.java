/*
 * Static helpers that return the screen width and height in pixels from the context's display
 * metrics.
 */
package com.mobvista.framework.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

	public static int getDisplayW(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	
	public static int getDisplayH(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
}
