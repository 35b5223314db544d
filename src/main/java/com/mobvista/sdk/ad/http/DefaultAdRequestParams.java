/*
 * Request parameters for the default ad type, with no extra keys added to the request JSON.
 */
package com.mobvista.sdk.ad.http;

import com.mobvista.sdk.ad.common.AdType;

import org.json.JSONObject;

/**
 * 默认广告参数
 * 
 * 
 */
public class DefaultAdRequestParams extends AbsAdRequestParams {

	public DefaultAdRequestParams() {
		super();
		setAdtype(AdType.defaultType);
	}

	@Override
	protected void setChildParams(JSONObject json) {

	}

}
