/*
 * Extends ApkAdEntity with one extra field, the HTML URL, behind a plain getter and setter.
 */
package com.mobvista.sdk.ad.entity;

public class WebViewAdEntity extends ApkAdEntity {
	private static final long serialVersionUID = 1L;
	private String htmlUrl;
	
	public String getHtmlUrl() {
		return htmlUrl;
	}
	public void setHtmlUrl(String url) {
		this.htmlUrl = url;
	}
	
}
