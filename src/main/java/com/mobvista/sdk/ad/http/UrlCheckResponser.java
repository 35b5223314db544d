/*
 * Plain mutable holder with a getter and setter for each of its three fields. redirectTimes starts
 * at 0 and the strings at null until they are set.
 */
package com.mobvista.sdk.ad.http;

/**
 * Result of checking an ad's download url: the url reached after following its redirects, how
 * many redirects were followed and the content type the last answer gave.
 */
public class UrlCheckResponser {

	private String url;
	private String contentType;
	private int redirectTimes;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getRedirectTimes() {
		return redirectTimes;
	}

	public void setRedirectTimes(int redirectTimes) {
		this.redirectTimes = redirectTimes;
	}
}
