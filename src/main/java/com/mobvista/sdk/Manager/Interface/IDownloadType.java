/*
 * Listener with two callbacks, one for a local download and one for a non-local download.
 */
package com.mobvista.sdk.Manager.Interface;

public interface IDownloadType {
	public void onLocalDownload();
	public void onUnlocalDownload();
}
