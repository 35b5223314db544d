/*
 * Supplies BaseDownloadService with a DownloadInfoSaver as its IOperator and a DownloadConfig as
 * its IConfig, each built from mContext. finalize only defers to the superclass.
 */
package com.mobvista.sdk.framework.download;

import android.content.Context;

import com.mobvista.sdk.download.IConfig;
import com.mobvista.sdk.download.IOperator;

public class DownloadService extends BaseDownloadService {

	public DownloadService(Context context) {
		super(context);
	}

	@Override
	protected IOperator createOperator() {
		return new DownloadInfoSaver(mContext);
	}
	
	@Override
	protected IConfig createConfig() {
		return new DownloadConfig(mContext);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
