/*
 * Banner request parameters: banner ad type plus a "batch" boolean in the request JSON. The flag
 * is true unless changed with setBatch.
 */
package com.mobvista.sdk.ad.http;

import com.mobvista.sdk.ad.common.AdType;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdRequestParams extends AbsAdRequestParams {
	public static final String BATCH = "batch";
	/** 是否采用批量模式请求 */
	private boolean batch = true;

	public BannerAdRequestParams() {
		super();
		setAdtype(AdType.banner);
	}

	public boolean isBatch() {
		return batch;
	}

	public void setBatch(boolean batch) {
		this.batch = batch;
	}

	@Override
	protected void setChildParams(JSONObject json) {
		try {
			// If put throws, the error is printed and the key is left out of the request.
			json.put(BATCH, isBatch());
		} catch (JSONException e) {
            e.printStackTrace();
		}

	}

}
