package com.mobvista.sdk.framework.http;

public interface IDownloadListener {

	/**
	 * Receives the next length downloaded bytes, starting at data[offset], and the percent of the
	 * body read so far.
	 */
	void onProgressChanged(byte[] data, int offset, int length, int progress);
}
