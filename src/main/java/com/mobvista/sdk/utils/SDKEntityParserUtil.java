/*
 * Turns JSON ad responses into ApkAdEntity objects (plain, interstitial or web-view) and records
 * each ad's frequency data in the local database. Every public entry point parses through
 * instanceApkAdEntityFromJsonObj and then calls insertAdToDb with the caller's from tag. A null
 * from skips storage, but the parsed ads are still returned. The single-ad store only adds missing
 * rows, while the list store also replaces frequency-cap rows older than SDKUtils.FC_TC_INTERVAL.
 */
package com.mobvista.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.FrequenceCapEntity;
import com.mobvista.sdk.ad.entity.FrequenceIDEntity;
import com.mobvista.sdk.ad.entity.InterstitialAdEntity;
import com.mobvista.sdk.ad.entity.WebViewAdEntity;
import com.mobvista.sdk.db.FrequenceCapOperator;
import com.mobvista.sdk.db.FrequenceIDOperator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: Json handle util class
 */
public class SDKEntityParserUtil {
	public static final String BANNER_IMG = "bannerimg";
	public static final String CLICK_URL = "clickurl";
	public static final String REDIRECT_URL = "redirecturl";
	public static final String APP_NAME = "appname";
	public static final String CAMPAIGN_ID = "campaignid";
	public static final String IMG_URL = "imgurl";
	public static final String TRACKING_URL = "trackingurl";
	public static final String COUNT = "count";
	public static final String HTML_URL = "htmlurl";

	public static final String TEXT = "text";

	/**
	 * create a dialog advertisement entity and save its frequency records
	 */
	public static InterstitialAdEntity instanceInterstitialAdEntityFromJsonObj(
			JSONObject jsonObj, String from, Context context)
			throws JSONException {
		if (jsonObj == null) {
			throw new NullPointerException();
		}
		InterstitialAdEntity ad = new InterstitialAdEntity();
		// The cast holds because the shared parser fills and returns the same object it was given.
		ad = (InterstitialAdEntity) instanceApkAdEntityFromJsonObj(jsonObj, ad);
		insertAdToDb(ad, from, context);

		return ad;
	}

	/**
	 * parse advertisements&frequency
	 */
	public static List<ApkAdEntity> instanceListInterAdFromJsonArray(
			JSONArray jsonArray, String from, Context context)
			throws JSONException {
		if (jsonArray == null) {
			throw new NullPointerException();
		}
		List<ApkAdEntity> list = new ArrayList<ApkAdEntity>();
		// Each element goes through the single-ad path, so it is stored one at a time by the
		// single-ad insertAdToDb, which never resets expired rows.
		for (int i = 0; i < jsonArray.length(); i++) {
			InterstitialAdEntity ad = instanceInterstitialAdEntityFromJsonObj(
					jsonArray.getJSONObject(i), from, context);
			if (ad != null) {
				list.add(ad);
			}
		}
		return list;
	}

	/**
	 * create a advertisements&&frequency, config
	 */
	public static ApkAdEntity instanceBannerAdEntityFromJson(String json,
			String from, Context context) throws JSONException {
		if (TextUtils.isEmpty(json)) {
			throw new RuntimeException("json is empty");
		}
		// new JSONObject throws JSONException for malformed text; null or empty text is already
		// rejected above with a RuntimeException.
		ApkAdEntity ad = instanceBannerAdEntityFromJsonObj(new JSONObject(
				json));
		insertAdToDb(ad, from, context);
		return ad;
	}

	private static ApkAdEntity instanceBannerAdEntityFromJsonObj(
			JSONObject jsonObj) throws JSONException {
		if (jsonObj == null) {
			throw new NullPointerException();
		}
		ApkAdEntity ad = new ApkAdEntity();
		// Here bannerimg is required: getString throws JSONException when it is missing, whereas
		// the shared parser reads it only if present.
		ad.setImgUrl(jsonObj.getString(BANNER_IMG));
		ad = instanceApkAdEntityFromJsonObj(jsonObj, ad);
		return ad;
	}

	public static ArrayList<ApkAdEntity> instanceBannerAdEntityFromJsonObj(
			JSONArray jsonArray, String from, Context context)
			throws JSONException {
		if (jsonArray == null) {
			throw new NullPointerException();
		}
		ArrayList<ApkAdEntity> list = new ArrayList<ApkAdEntity>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// Casting get(i) throws ClassCastException for a non-object element, rather than the
			// JSONException that getJSONObject would throw.
			JSONObject jsonObj = (JSONObject) jsonArray.get(i);
			ApkAdEntity ad = instanceBannerAdEntityFromJsonObj(jsonObj);
			if (ad != null) {
				list.add(ad);
			}
		}
		insertAdToDb(list, from, context);
		return list;
	}

	public static ArrayList<ApkAdEntity> instanceAppWallEntityAdEntityFromJsonObj(
			JSONArray jsonArray, String from, Context context)
			throws JSONException {
		if (jsonArray == null) {
			throw new NullPointerException();
		}
		ArrayList<ApkAdEntity> list = new ArrayList<ApkAdEntity>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = (JSONObject) jsonArray.get(i);
			ApkAdEntity ad = instanceAppWallEntityAdEntityFromJsonObj(jsonObj);
			if (ad != null) {
				list.add(ad);
			}
		}
		insertAdToDb(list, from, context);

		return list;
	}

	public static ArrayList<ApkAdEntity> instanceWebViewEntityAdEntityFromJsonObj(
			JSONArray jsonArray, String from, Context context)
			throws JSONException {
		if (jsonArray == null) {
			throw new NullPointerException();
		}
		ArrayList<ApkAdEntity> list = new ArrayList<ApkAdEntity>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = (JSONObject) jsonArray.get(i);
			WebViewAdEntity ad = new WebViewAdEntity();
			instanceApkAdEntityFromJsonObj(jsonObj, ad);
			// Failures reading the two web-view fields are only printed, so the ad is still added
			// with those fields unset.
			try {
				if (jsonObj.has("html_url"))
					ad.setHtmlUrl(jsonObj.getString("html_url"));
				if (jsonObj.has("real_icon_url"))
					ad.setIconUrl(jsonObj.getString("real_icon_url"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ad != null) {
				list.add(ad);
			}
		}
		insertAdToDb(list, from, context);

		return list;
	}

	/*
	 * parse json
	 */
	private static ApkAdEntity instanceApkAdEntityFromJsonObj(
			JSONObject jsonObj, ApkAdEntity ad) throws JSONException {
		if (jsonObj == null) {
			throw new NullPointerException();
		}
		// Absent keys leave the entity's existing values; getLong and getInt throw JSONException
		// when a present value is not numeric.
		if (jsonObj.has(CAMPAIGN_ID)) {
			ad.setCampaignid(jsonObj.getLong(CAMPAIGN_ID));

		}
		// The three image keys overwrite each other in order, so the last one present wins: with
		// both imgurl and bannerimg, the image is bannerimg.
		if (jsonObj.has(IMG_URL)) {
			ad.setImgUrl(jsonObj.getString(IMG_URL));
		}
		if (jsonObj.has("icon_url")) {
			ad.setImgUrl(jsonObj.getString("icon_url"));
		}
		if (jsonObj.has(BANNER_IMG)) {
			ad.setImgUrl(jsonObj.getString(BANNER_IMG));
		}
		if (jsonObj.has(CLICK_URL)) {
			ad.setDownloadUrl(jsonObj.getString(CLICK_URL));
		}
		// In the same way, redirecturl overrides clickurl when both are present.
		if (jsonObj.has(REDIRECT_URL)) {
			ad.setDownloadUrl(jsonObj.getString(REDIRECT_URL));
		}
		if (jsonObj.has(TRACKING_URL)) {
			ad.setTrackingUrl(jsonObj.getString(TRACKING_URL));
		}
		if (jsonObj.has("packagename")) {
			ad.setPackageName(jsonObj.getString("packagename"));
		}
		if (jsonObj.has(APP_NAME)) {
			ad.setAppName(jsonObj.getString(APP_NAME));
		}
		if (jsonObj.has("fca")) {
			ad.setFca(jsonObj.getInt("fca"));
		}
		if (jsonObj.has("fcb")) {
			ad.setFcb(jsonObj.getInt("fcb"));
		}
		if (jsonObj.has("only_impression")) {
			ad.setOnlyImpresson(jsonObj.getString("only_impression"));
		}
		if (jsonObj.has("app_name")) {
			ad.setApp_name(jsonObj.getString("app_name"));
		}
		if (jsonObj.has("appdesc")) {
			ad.setAppDesc(jsonObj.getString("appdesc"));
		}
		if(jsonObj.has("real_icon_url")){
		}
		return ad;
	}

	private static ApkAdEntity instanceAppWallEntityAdEntityFromJsonObj(
			JSONObject jsonObj) throws JSONException {
		if (jsonObj == null) {
			throw new NullPointerException();
		}
		ApkAdEntity ad = new ApkAdEntity();
		ad = instanceApkAdEntityFromJsonObj(jsonObj, ad);
		return ad;
	}

	/**
	 * Both overloads are synchronized on the class, so two calls cannot interleave their
	 * query-then-insert steps and both insert a row for the same ad.
	 */
	private synchronized static void insertAdToDb(ApkAdEntity ad,
			String from, Context context) {
		if (from == null || ad == null) {
			return;
		}
		FrequenceCapOperator fco = new FrequenceCapOperator(context);
		FrequenceIDOperator fido = new FrequenceIDOperator(context);

		// Cap rows are looked up by ad and from. A new row starts with zero click and display
		// counts, takes its limits from fcb and fca, and stores the current time as tc.
		FrequenceCapEntity fceInDb = fco.query(ad, from);
		if (fceInDb == null) {
			FrequenceCapEntity fcEntity = new FrequenceCapEntity();
			fcEntity.setFrom(from);
			fcEntity.setCampaignId(ad.getCampaignid());
			fcEntity.setClickCount(0);
			fcEntity.setDisplayCount(0);
			fcEntity.setFcClickCount(ad.getFcb());
			fcEntity.setFcCount(ad.getFca());
			fcEntity.setTc(System.currentTimeMillis());
			fco.insert(fcEntity);
		}

		// fr ids
		FrequenceIDEntity fridInDb = fido.query(ad.getCampaignid());
		if (fridInDb == null) {
			FrequenceIDEntity fida = new FrequenceIDEntity();
			fida.setCampaignId(ad.getCampaignid());
			fida.setPkgName(ad.getPackageName());
			fido.insert(fida);
		}

	}

	private synchronized static void insertAdToDb(List adList,
			String from, Context context) {
		if (from == null || adList == null) {
			return;
		}

		FrequenceCapOperator fco = new FrequenceCapOperator(context);
		FrequenceIDOperator fido = new FrequenceIDOperator(context);
		for (int i = 0; i < adList.size(); i++) {
			boolean isInsertFrequenceId = false;
			ApkAdEntity ad = (ApkAdEntity) (adList.get(i));
			// 请保存广告的频率记录
			FrequenceCapEntity fceInDb = fco.query(ad, from);
			if (fceInDb == null) {
				isInsertFrequenceId = true;
			} else {
				// 记录过期则清除重置和保存
				if (System.currentTimeMillis() - SDKUtils.FC_TC_INTERVAL > fceInDb.getTc()) {
					fco.delete(fceInDb, from);
					isInsertFrequenceId = true;
				}

			}

			if (isInsertFrequenceId) {
				FrequenceCapEntity fcEntity = new FrequenceCapEntity();
				fcEntity.setFrom(from);
				fcEntity.setCampaignId(ad.getCampaignid());
				fcEntity.setClickCount(0);
				fcEntity.setDisplayCount(0);
				fcEntity.setFcClickCount(ad.getFcb());
				fcEntity.setFcCount(ad.getFca());
				fcEntity.setTc(System.currentTimeMillis());
				fco.insert(fcEntity);
			}

			// fr ids
			FrequenceIDEntity fridInDb = fido.query(ad.getCampaignid());
			if (fridInDb == null) {
				FrequenceIDEntity fida = new FrequenceIDEntity();
				fida.setCampaignId(ad.getCampaignid());
				fida.setPkgName(ad.getPackageName());
				fido.insert(fida);
			}

		}
	}
}
