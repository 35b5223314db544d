package com.mobvista.sdk.framework.download;

/**
 * Lets callers act only once the download service is available.
 */
public interface OnDownloadServiceConnectionListener {
	
	/**
	 * Call after connected to {@link DownloadService}
	 */
	public void onConnection();
	
}
