/*
 * Tags a failed request with one of the TYPE_ codes and keeps either a message or the underlying
 * cause, so callers can branch on getType while the throwable keeps the details.
 */
package com.mobvista.sdk.framework.common.base;

/**
 * Failure of a request made through KGHttpClient; getType tells which step failed.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The request has no usable URL. */
	public static final int TYPE_URL = 1;

	/** No connection could be made, or reading or writing failed. */
	public static final int TYPE_NETWORK = 2;

	/** The server answered with a status outside 200-299. */
	public static final int TYPE_HTTP_STATUS = 3;

	/**
	 * Any int is accepted; nothing checks it against the TYPE_ codes.
	 */
	private int type;

	public AppException(int type, String detailMessage) {
		super(detailMessage);
		this.type = type;
	}

	public AppException(int type, Throwable cause) {
		super(cause);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
