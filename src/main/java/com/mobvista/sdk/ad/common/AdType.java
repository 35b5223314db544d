/*
 * Placement kinds; the banner view sends banner as both the type and the request name.
 */
package com.mobvista.sdk.ad.common;

/**
 * Kinds of ad placement. The constant names are sent to the server as "adtype" and stored in the
 * ad cache, so they must not be renamed.
 */
public enum AdType {
	full_screen, appwall, floatwall, overlay, banner, defaultType
}
