/*
 * Plain holder for a cached ad: its type, source, content text, a display count, the long value tc
 * and a flag for cached resources. No method checks or derives anything; each accessor reads or
 * writes one field.
 */
package com.mobvista.sdk.ad.entity;

public class CacheAdEntity {
	public int getDisplayCount() {
		return displayCount;
	}
	
	public void setDisplayCount(int displayCount) {
		this.displayCount = displayCount;
	}

	public long getTc() {
		return tc;
	}

	public void setTc(long tc) {
		this.tc = tc;
	}

	private int displayCount;
	private long tc;
	
	private String adType;
	
	private String from;
	
	private String content;

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	private boolean resouceCached;

	public boolean isResouceCached() {
		return resouceCached;
	}

	public void setResouceCached(boolean resouceCached) {
		this.resouceCached = resouceCached;
	}
}
