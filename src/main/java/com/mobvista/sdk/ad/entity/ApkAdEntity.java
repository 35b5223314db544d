/*
 * Carries one ad's app data: campaign id, download, tracking and image URLs, package and version
 * details, and the values fca and fcb. It is a plain holder with no checks, and its protected
 * fields let subclasses such as InterstitialAdEntity reach the image and URL data directly.
 */
package com.mobvista.sdk.ad.entity;

public class ApkAdEntity{

	/**
	 * Starts at 0L rather than null, but setCampaignid accepts null, so getCampaignid can still
	 * return null.
	 */
	protected Long campaignId = 0L;
	private String path;
	private String iconUrl;
	private String packageName;
	private String appName;
	private String versionName;
	private String versionCode;
	private String onlyImpresson;
	private String appDesc;
	/**
	 * Kept apart from appName: setApp_name and setAppName write different fields, and
	 * getPackageName falls back only to appName.
	 */
	private String app_name;
	private int fca;
	private int fcb;
	protected boolean isTrack;
	protected String trackingUrl;
	protected String redirectUrl;
	protected String imgUrl;
	
	public ApkAdEntity() {
		super();
	}
	
	/**
	 * Sets only path, package name and app name; every other field keeps its default.
	 */
	public ApkAdEntity(String path, String packagename, String appname) {
		super();
		this.path = path;
		this.packageName = packagename;
		this.appName = appname;
	}

	public Long getCampaignid() {
		return campaignId;
	}
	public void setCampaignid(Long campaignid) {
		this.campaignId = campaignid;
	}
	/**
	 * The download URL is stored in redirectUrl, so these accessors share it with any subclass
	 * that reads redirectUrl.
	 */
	public String getDownloadUrl() {
			return redirectUrl;
	}
	public void setDownloadUrl(String clickurl) {
		this.redirectUrl = clickurl;
	}
	public String getTrackingUrl() {
		return trackingUrl;
	}
	public void setTrackingUrl(String trackingurl) {
		this.trackingUrl = trackingurl;
	}
	public boolean isIstrack() {
		return isTrack;
	}
	public void setIstrack(boolean istrack) {
		this.isTrack = istrack;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public int getFca() {
		return fca;
	}
	public void setFca(int fca) {
		this.fca = fca;
	}
	public int getFcb() {
		return fcb;
	}
	public void setFcb(int fcb) {
		this.fcb = fcb;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	/**
	 * Falls back to appName when no package name is set; built with (path, null, "Game") it
	 * returns "Game". An empty package name is returned as is.
	 */
	public String getPackageName() {
		return packageName==null?appName:packageName;
	}
	public void setPackageName(String packagename) {
		this.packageName = packagename;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appname) {
		this.appName = appname;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionname) {
		this.versionName = versionname;
	}
	public String getVersioncode() {
		return versionCode;
	}
	public void setVersioncode(String versioncode) {
		this.versionCode = versioncode;
	}

	public String getOnlyImpresson() {
		return onlyImpresson;
	}

	public void setOnlyImpresson(String onlyImpresson) {

		this.onlyImpresson = onlyImpresson;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
}
