/*
 * Request parameters for the 3D app wall: full_screen ad type, source "3d_appwall", and no extra
 * JSON keys.
 */
package com.mobvista.sdk.ad.http;

import com.mobvista.sdk.ad.common.AdType;

import org.json.JSONObject;

/**
 * 3D墙请求参数
 * 
 */
public class AppWallRequestParams extends AbsAdRequestParams {

	public AppWallRequestParams() {
		super();
		setAdtype(AdType.full_screen);
		from = "3d_appwall";
	}

	@Override
	protected void setChildParams(JSONObject json) {

	}

}
