/*
 * Shared constants for the ad SDK: version values, app id and API key strings, request settings,
 * HTML templates with ${...} placeholders to be filled in, store links and a mutable static list
 * of download ids.
 */
package com.mobvista.sdk.utils;

import java.util.ArrayList;

public class Constant {
	public static final int SDK_VERSION_CODE = 20000;
	public static final String SDK_VERSION_NAME = "3.0.3";
	public static final String APPID = "mobvista.ads.sdk.appid";
	public static final String APIKEY = "mobvista.ads.sdk.apikey";
	public static final String DEFAULT_ENCONDING = "utf-8";
	public static final String MOBVISTA = "mobvista";
	public static final String AD_REQUEST_PARAM_NAME = "p";
	public static final int MAX_RETRY = 5;
	public static final int NO = 0;
	public static final int YES = 1;
	public static final String REDIRECT_URI = "REDIRECT_URI";
	
	/**
	 * A mutable static list shared by every caller; ArrayList is not synchronized, so any access
	 * from more than one thread needs outside locking.
	 */
	public static ArrayList<Long> downloadList = new ArrayList<Long>();
	
	public static final String MIMETYPE_TEXT_HTML = "text/html";
	//广告
	public static final String AD_TEXT_HTML = "<!DOCTYPE html><html><head>${style}</head><body><a href='${rericturl}'><p><marquee onMouseOut='this.start()' onMouseOver='this.stop()' behavior='scroll'>${text}</marquee></p></a></body></html>";
	public static final String AD_RICHMEDIA = "richmedia_ad";
	public static final String AD_BNNADER_HTML 	  = "<!DOCTYPE html><html><style> html,body,img,a{margin:0; padding:0;}  img{margin-bottom:-5px}</style><body style=\"text-align:center\" ><a href=\"${rericturl}\"><img  src=\"${img}\" /></a></body></html>";
	/**
	 * The max-height placeholder is written {maxheight}, without a dollar sign, so a substitution
	 * must match that exact form.
	 */
	public static final String AD_OVERLAY_HTML 	  = "<!DOCTYPE html><html><head><style>img{width:98%;} html,body,img,a{margin:0;padding:0} body,html{width: 100%; height: 100%}</style></head><body style=\"text-align:center\"><a href=\"${rericturl}\"><img src=\"${img}\"  style='max-height:{maxheight}' /></a></body></html>";
	public static final int DEFUALT_REFRESHTIME = 20;
	/**
	 * Renders a page whose body and html have zero height.
	 */
	public static final String HTML_EMPTY 		  = "<!DOCTYPE html><html><body><style>body,html{height:0px}</style></body></html>";
	public static final String GOOLGE_PLAY_URL  = "https://play.google.com/";
	/**
	 * Ends at "id=", so a package name is appended directly, e.g. this value plus
	 * "com.example.app".
	 */
	public static final String GOOGLE_PLAY_DETAIL_URL = "https://play.google.com/store/apps/details?id=";
	/**
	 * Binds the click of the element with id 'ad' to mobvista.onAdClick(). A JavaScript object
	 * under that name must be exposed to the page. Returning false cancels the link's own
	 * navigation.
	 */
	public static final String JS_AD_CLICK        = "<script type=\"text/javascript\">document.getElementById('ad').onclick=function(){adclick();return false;}; function adclick(){mobvista.onAdClick();alert(0);}</script>";
	
	public static final int APK_UNINSTALL_TIP_COUNT = 5;
	public static final String SHAREPRF_APK_COUNT = "apk_tip_count";
	
	
	public static final String APK_DOWNLOAD_DIR = "mvdl";
	
	public static final String HIDE_BORDER = "<style>* { -webkit-tap-highlight-color: rgba(0,0,0,0);} html,body,a{margin:0; padding:0;}     a:link { text-decoration: none;color:#808080} a:visited{text-decoration: none;color:#808080} p{padding-top:5px;padding-bottom:5px} </style>";
}
