/*
 * Adds getImgurl and setImgurl, which read and write the same inherited imgUrl field as getImgUrl
 * and setImgUrl.
 */
package com.mobvista.sdk.ad.entity;

public class InterstitialAdEntity extends ApkAdEntity {

	private static final long serialVersionUID = -6087730523718902295L;
	
	public String getImgurl() {
		return imgUrl;
	}
	public void setImgurl(String imgurl) {
		this.imgUrl = imgurl;
	}
}
