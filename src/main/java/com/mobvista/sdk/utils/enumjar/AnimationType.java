/*
 * Declaration order sets the ordinals, from gift at 0 to soft_kitty at 3.
 */
package com.mobvista.sdk.utils.enumjar;

/**
 * Styles of AnimationLayout. The constant name is sent as the icon name of the ad request.
 */
public enum AnimationType {
	gift, looking_up, looking_down, soft_kitty
}
