/*
 * Mutable static app id, defaulting to 1, and API key, null until set.
 */
package com.mobvista.sdk.utils;

public  class Manifest {
	public static int appId = 1;
	public static String apiKey;
}
