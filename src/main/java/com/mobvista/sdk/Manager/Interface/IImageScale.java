/*
 * Supplies a single float scale factor from whatever implements it.
 */
package com.mobvista.sdk.Manager.Interface;

public interface IImageScale {
	public float getScale();
}
