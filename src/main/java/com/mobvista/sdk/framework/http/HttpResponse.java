package com.mobvista.sdk.framework.http;

import java.io.Serializable;

/**
 * Base of the results the http tasks return: response tells that a body arrived, ok that it was
 * read successfully.
 */
public class HttpResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean ok;

	private boolean response;

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public boolean isResponse() {
		return response;
	}

	public void setResponse(boolean response) {
		this.response = response;
	}
}
