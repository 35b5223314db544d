/*
 * Plain holder with a getter and setter for one campaign ID and package name pair; neither value
 * is checked.
 */
package com.mobvista.sdk.ad.entity;

/**
 * One row of the FrequenceID table: a campaign ID and its package name.
 */
public class FrequenceIDEntity {
	private long campaignId;
	private String pkgName;

	public long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
}
