/*
 * Answers the download service's IConfig queries with constants, so every instance reports the
 * same limits; the figures are milliseconds, 15000 being the 15 seconds and 500 the half second.
 */
package com.mobvista.sdk.framework.download;

import android.content.Context;

import com.mobvista.sdk.download.IConfig;

/**
 * Settings of DownloadService: three downloads at once, 15 second timeouts and, after the first
 * read, a progress report at most every half second. The settings do not depend on the context.
 */
public class DownloadConfig implements IConfig {

	public DownloadConfig(Context context) {
	}

	@Override
	public int getMaxDownloadingCount() {
		return 3;
	}

	@Override
	public int getConnectTimeout() {
		return 15000;
	}

	@Override
	public int getReadTimeout() {
		return 15000;
	}

	@Override
	public int getProgressInterval() {
		return 500;
	}
}
