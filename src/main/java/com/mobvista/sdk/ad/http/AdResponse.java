/*
 * Immutable except for adtype, which the caller can overwrite after parsing. The data is an
 * untyped object the caller casts, such as the JSONArray the banner view expects.
 */
package com.mobvista.sdk.ad.http;

/**
 * Parsed reply of the ad server: status (see HttpResponseStatus), message, ad type and data.
 */
public class AdResponse {
	private int status;
	private String msg;
	private String adtype;
	private Object data;

	public AdResponse(int status, String msg, String adtype, Object data) {
		this.status = status;
		this.msg = msg;
		this.adtype = adtype;
		this.data = data;
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public Object getData() {
		return data;
	}
}
