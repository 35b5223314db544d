/*
 * Overlay request parameters: overlay ad type and source "html_overlay". The batch flag, true by
 * default, is written under the key "overlaybatch" rather than "batch".
 */
package com.mobvista.sdk.ad.http;

import com.mobvista.sdk.ad.common.AdType;

import org.json.JSONException;
import org.json.JSONObject;

public class OverLayAdRequestParams extends AbsAdRequestParams {
	public static final String BATCH = "overlaybatch";
	/** 是否采用批量模式请求 */
	private boolean batch = true;

	public OverLayAdRequestParams() {
		super();
		setAdtype(AdType.overlay);
		from = "html_overlay";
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
			// If put throws, the error is printed and the key is omitted.
			json.put(BATCH, isBatch());
		} catch (JSONException e) {
            e.printStackTrace();
		}

	}

}
