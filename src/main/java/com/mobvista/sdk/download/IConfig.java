package com.mobvista.sdk.download;

/**
 * Settings of the download service.
 */
public interface IConfig {

	/**
	 * How many downloads run at once; the rest wait in the queue.
	 */
	public int getMaxDownloadingCount();

	/**
	 * Connect timeout in milliseconds.
	 */
	public int getConnectTimeout();

	/**
	 * Read timeout in milliseconds.
	 */
	public int getReadTimeout();

	/**
	 * Least time in milliseconds between two progress reports of one download.
	 */
	public int getProgressInterval();
}
