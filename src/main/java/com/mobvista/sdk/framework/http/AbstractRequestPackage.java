/*
 * Gives request packages a parameter table that becomes the query string of GET requests, and
 * leaves the URL, request type and body to the subclasses through RequestPackage.
 */
package com.mobvista.sdk.framework.http;

import java.util.Hashtable;
import java.util.Map;

/**
 * Base of the request packages: keeps the GET parameters set by the task and has no extra headers
 * or settings.
 */
public abstract class AbstractRequestPackage implements RequestPackage {

	private Hashtable<String, Object> mParams;

	public void setParams(Hashtable<String, Object> params) {
		mParams = params;
	}

	/**
	 * The parameters as "key=value" pairs joined by "&", values as given (not URL-encoded), in
	 * Hashtable order; "" when there are none. The client appends this to getUrl() as it is.
	 */
	@Override
	public String getGetRequestParams() {
		StringBuilder sb = new StringBuilder();
		if (mParams != null) {
			for (Map.Entry<String, Object> entry : mParams.entrySet()) {
				// Separators go only between pairs, so the result has no leading '?' or '&'; the
				// URL from getUrl() has to end with its own.
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		return sb.toString();
	}

	@Override
	public Hashtable<String, Object> getSettings() {
		// Null settings make KGHttpClient fall back to its default timeouts.
		return null;
	}

	@Override
	public Hashtable<String, String> getRequestHeaders() {
		return null;
	}
}
