/*
 * Stores per-ad-type preload state strings in a preference file named "PreLoadPref" through
 * PreferenceOpenHelper, with one getter and setter pair per key in Keys. Every getter returns null
 * when its key was never written.
 */
package com.mobvista.sdk.utils;

import android.content.Context;

import com.mobvista.sdk.framework.common.preference.PreferenceOpenHelper;

public class PreloadPref extends PreferenceOpenHelper {
	private static String NAME = "PreLoadPref";

	public PreloadPref(Context context) {
		super(context, NAME);
	}

	/**
	 * Values are stored by toString(), which gives the constant name, so
	 * putOverlayState(StateAdType.sure) writes "sure".
	 */
	public enum StateAdType {
		sure, not
	}

	public interface Keys {
		String OVERLAY_TYPE = "overLayState";
		String NATIVE_OVERLAY_TYPE = "nativeOverlayState";
		String FULL_SCREEN_TYPE = "fullScreenState";
		String APP_WALL_TYPE = "appWallState";
		String FLOAT_ICON_TYPE = "floatIconState";
		String RETURNED_TYPE = "returnedState";
		String QUIT_TYPE = "quitLayState";
	}

	public String getOverlayState() {
		return getString(Keys.OVERLAY_TYPE, null);
	}

	public void putOverlayState(StateAdType state) {
		putString(Keys.OVERLAY_TYPE, state.toString());
	}
	
	public String getNativeOverlayState() {
		return getString(Keys.NATIVE_OVERLAY_TYPE, null);
	}

	public void putNativeOverlayState(StateAdType state) {
		putString(Keys.NATIVE_OVERLAY_TYPE, state.toString());
	}

	public String getFullScreenState() {
		return getString(Keys.FULL_SCREEN_TYPE, null);
	}

	/**
	 * This and the later setters take any string, unlike the two enum-based setters, so nothing
	 * limits their values to "sure" or "not".
	 */
	public void putFullScreenState(String state) {
		putString(Keys.FULL_SCREEN_TYPE, state);
	}

	public String getAppWallState() {
		return getString(Keys.APP_WALL_TYPE, null);
	}

	public void putAppWallState(String state) {
		putString(Keys.APP_WALL_TYPE, state);
	}

	public String getFloatIconState() {
		return getString(Keys.FLOAT_ICON_TYPE, null);
	}

	public void putFloatIconState(String state) {
		putString(Keys.FLOAT_ICON_TYPE, state);
	}

	public String getReturnedState() {
		return getString(Keys.RETURNED_TYPE, null);
	}

	public void putReturnedState(String state) {
		putString(Keys.RETURNED_TYPE, state);
	}

	public String getQuitState() {
		return getString(Keys.QUIT_TYPE, null);
	}

	public void putQuitState(String state) {
		putString(Keys.QUIT_TYPE, state);
	}
}
