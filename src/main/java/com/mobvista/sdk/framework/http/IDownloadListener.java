package com.mobvista.sdk.framework.http;

public interface IDownloadListener {

	/**
	 * Receives downloaded bytes together with three integer values whose meaning is set by the
	 * caller.
	 */
	void onProgressChanged(byte[] data, int what, int arg1, int arg2);
}
