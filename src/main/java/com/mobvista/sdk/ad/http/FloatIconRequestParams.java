/*
 * Floating-icon request parameters: full_screen ad type, source SDKUtils.FROM_FLOATING_ICON, and
 * no extra JSON keys.
 */
package com.mobvista.sdk.ad.http;

import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.utils.SDKUtils;

import org.json.JSONObject;

public class FloatIconRequestParams extends AbsAdRequestParams {

	public FloatIconRequestParams() {
		super();
		setAdtype(AdType.full_screen);
		from = SDKUtils.FROM_FLOATING_ICON;
	}

	@Override
	protected void setChildParams(JSONObject json) {

	}

}
