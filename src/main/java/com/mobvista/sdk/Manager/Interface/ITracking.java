/*
 * Tracks an ad entity against a package name and reports the outcome as a boolean.
 */
package com.mobvista.sdk.Manager.Interface;

import com.mobvista.sdk.ad.entity.ApkAdEntity;

public interface ITracking {
	public boolean tracking(ApkAdEntity adEntity, String packageName);
}
