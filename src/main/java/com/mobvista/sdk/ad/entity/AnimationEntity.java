/*
 * Holds one pair of URLs, a normal one and an open one; ServerCommEntity reads both from the same
 * chosen entry.
 */
package com.mobvista.sdk.ad.entity;

public class AnimationEntity {
	private String normalUrl;
	private String openUrl;
	public String getNormalUrl() {
		return normalUrl;
	}
	public void setNormalUrl(String normalUrl) {
		this.normalUrl = normalUrl;
	}
	public String getOpenUrl() {
		return openUrl;
	}
	public void setOpenUrl(String openUrl) {
		this.openUrl = openUrl;
	}
}
