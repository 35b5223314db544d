/*
 * Database row for one campaign's frequency cap, extending BaseDbEntity.
 * AbsAdRequestParams.getRequestParams selects rows whose from1 column equals its own from value.
 * It deletes a row when its tc is more than 84600000 below the current millisecond time. Otherwise
 * it reports the campaign id when displayCount reaches fcClickCount, or when clickCount is zero
 * and displayCount reaches fcCount.
 */
package com.mobvista.sdk.ad.entity;

import com.mobvista.sdk.framework.common.db.BaseDbEntity;

/**
 * 渠道广告投放频次控制广告
 */
public class FrequenceCapEntity extends BaseDbEntity {

	private static final long serialVersionUID = 1L;
	private long campaignId;
	private long fcCount;
	private long fcClickCount;
	private long tc;
	private long displayCount;
	private String from;
	private long clickCount;
	public long getCampaignId() {
		return campaignId;
	}
	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}
	public long getFcCount() {
		return fcCount;
	}
	public void setFcCount(long fcCount) {
		this.fcCount = fcCount;
	}
	public long getFcClickCount() {
		return fcClickCount;
	}
	public void setFcClickCount(long fcClickCount) {
		this.fcClickCount = fcClickCount;
	}
	public long getTc() {
		return tc;
	}
	public void setTc(long tc) {
		this.tc = tc;
	}
	public long getDisplayCount() {
		return displayCount;
	}
	public void setDisplayCount(long displayCount) {
		this.displayCount = displayCount;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public long getClickCount() {
		return clickCount;
	}
	public void setClickCount(long clickCount) {
		this.clickCount = clickCount;
	}
	
}
