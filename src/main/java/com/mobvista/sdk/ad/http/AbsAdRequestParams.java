/*
 * Builds the JSON body of an ad request. The static factory getRequestParams picks a subclass by
 * ad type and fills the fields from device, locale, location and manifest data. It also gathers
 * campaign ids from two database tables: frequency records that hit their caps, and
 * package-to-campaign records whose package is installed. getParams then serialises the fields,
 * signs them with a hash of appid, ad type, OS version, timestamp and apikey, and hands the object
 * to the subclass's setChildParams for extra keys. The timestamp must be set before getParams
 * runs, since the signature is built from it.
 */
package com.mobvista.sdk.ad.http;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mobvista.framework.utils.LocationUtil;
import com.mobvista.framework.utils.MD5Util;
import com.mobvista.framework.utils.NetWorkUtil;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.entity.FrequenceCapEntity;
import com.mobvista.sdk.db.FrequenceCapOperator;
import com.mobvista.sdk.db.FrequenceIDOperator;
import com.mobvista.sdk.utils.Constant;
import com.mobvista.sdk.utils.DeviceUtil;
import com.mobvista.sdk.utils.Manifest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsAdRequestParams {
	public static final String APPID = "appid";
	public static final String APIKEY = "apikey";
	public static final String ADTYPE = "adtype";
	public static final String NETWORKTYPE = "networktype";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String OSVER = "osver";
	public static final String IMEI = "imei";
	public static final String LANGUAGE = "language";
	public static final String SCREENSIZE = "screensize";
	public static final String PLATFORM = "platform";
	public static final String USERAGENT = "useragent";
	public static final String ANDROIDID = "androidid";
	public static final String ORIENTATION = "orientation";
	public static final String TIMESTAMP = "timestamp";
	public static final String DEVICEMODEL = "devicemodel";
	public static final String SIGN = "sign";
	public static final String MAC = "mac";
	public static final String SIMOPERATOR = "simoperator";
//	运营商号
	public static final String NO = "no";
//	国家代码
	public static final String CC = "cc";
//	包名
	public static final String PN= "pn";
//	程序版本号
	public static final String APPVC = "appvc";
//	程序版本名称
	public static final String APPVN = "appvn";
//	SDK版本号
	public static final String SDKVER = "sdkver";
//	渠道号
	public static final String CHANNEL_ID = "branch"; 
	/**
	 * Campaign ids are always written under this key as a JSON array, which is empty when no ids
	 * were set.
	 */
	protected static final String CAMPAIGNIDS = "campaignids";
	
	protected static final String DEFAULT_PLATFORM = "android";
	
//	渠道标示
	protected String from;
	
	protected String icon_name;
	
	protected String apikey;
	protected Integer appid;
	protected AdType adtype;
	protected String networktype;
	protected Double longitude;
	protected Double latitude;
	protected String imei;
	protected String language;
	protected String screensize;
	protected String platform = DEFAULT_PLATFORM;
	protected String useragent;
	protected String androidid;
	protected Integer orientation;
	protected String timestamp;
	protected String devicemodel;
	protected String sign;
	protected String mac;
	
	protected String simoperatorCode;
	
	protected String no;
	
	protected String cc;
	
	protected String pn;
	
	protected String appvc;
	
	protected String appvn;
	
	protected List<Long> campaignids;
	/**
	 * Adds "webview": true to the request only when set; false leaves the key out instead of
	 * sending false.
	 */
	private boolean webview = false;
	
	public String getIcon_name() {
		return icon_name;
	}
	public void setIconName(String icon_name) {
		this.icon_name = icon_name;
	}
	public String getApikey() {
		return apikey;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}

	public Integer getAppid() {
		return appid;
	}

	public void setAppid(Integer appid) {
		this.appid = appid;
	}

	public AdType getAdtype() {
		return adtype;
	}

	public void setAdtype(AdType adtype) {
		this.adtype = adtype;
	}

	public String getNetworktype() {
		return networktype;
	}

	public void setNetworktype(String networktype) {
		this.networktype = networktype;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Always the running device's release string; no field or setter exists for it, so it cannot
	 * be overridden.
	 */
	public String getOsver() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getSdkvert() {
		return Constant.SDK_VERSION_NAME;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getScreensize() {
		return screensize;
	}

	public void setScreensize(String screensize) {
		this.screensize = screensize;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getUseragent() {
		return useragent;
	}

	public void setUseragent(String useragent) {
		this.useragent = useragent;
	}

	public String getAndroidid() {
		return androidid;
	}

	public void setAndroidid(String androidid) {
		this.androidid = androidid;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public Integer getOrientation() {
		return orientation;
	}

	public void setOrientation(Integer orientation) {
		this.orientation = orientation;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * An empty or null value falls back to Build.MODEL, so an unset model is sent as the device's
	 * own model name.
	 */
	public String getDevicemodel() {
		return TextUtils.isEmpty(devicemodel) ? android.os.Build.MODEL : devicemodel;
	}

	public void setDevicemodel(String devicemodel) {
		this.devicemodel = devicemodel;
	}

	/**
	 * Recomputed on each call, replacing anything stored by setSign. The parts appid, adtype, OS
	 * version, timestamp and apikey are joined by underscores, e.g. "7_X_4.4_1234567890_key" where
	 * X is adtype's string form. A null part becomes the text "null" in the hashed string, so the
	 * timestamp must be set first.
	 */
	public String getSign() {
		sign = MD5Util.getLowerMd5(appid + "_"  + adtype + "_" + getOsver() + "_" + getTimestamp() + "_" + apikey);
		return sign;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
	
	public String getSimOperatorCode(){
		return simoperatorCode;
	}
	
	public void setSimOperatorCode(String simOperatorCode){
		this.simoperatorCode = simOperatorCode;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getAppvc() {
		return appvc;
	}

	public void setAppvc(String appvc) {
		this.appvc = appvc;
	}

	public String getAppvn() {
		return appvn;
	}

	public void setAppvn(String appvn) {
		this.appvn = appvn;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
	
	public void setCampaignids(List<Long> campaignids){
		this.campaignids = campaignids;
	}
	
	/**
	 * Creates the list even when cams is null or empty, then appends without removing duplicates,
	 * so adding [5] twice gives [5, 5].
	 */
	public void addCampaignids(List<Long> cams){
		if(campaignids == null){
			campaignids = new ArrayList<Long>();
		}
		if(cams != null && cams.size() > 0){
			campaignids.addAll(cams);
		}
	}
	
	public List<Long> getCampaignids(){
		return campaignids;
	}
	
	protected int getChannelId() {
		return 1;
	};
	
	
	/**
	 * JSONObject.put drops null values, so an unset field such as mac produces no key rather than
	 * a null entry. If a put throws, the keys added before it remain and setChildParams still
	 * runs.
	 */
	public String getParams(){
		JSONObject json = new JSONObject();
		try {
			json.put(APPID, getAppid() );
			json.put(ADTYPE,getAdtype());
			json.put(NETWORKTYPE, getNetworktype());
			json.put(LONGITUDE, getLongitude());
			json.put(LATITUDE, getLatitude());
			json.put(OSVER, getOsver());
			json.put(SDKVER, getSdkvert());
			json.put(IMEI, getImei());
			json.put(LANGUAGE, getLanguage());
			json.put(SCREENSIZE, getScreensize());
			json.put(PLATFORM, getPlatform());
			json.put(USERAGENT, getUseragent());
			json.put(ANDROIDID, getAndroidid());
			json.put(TIMESTAMP, getTimestamp());
			json.put(DEVICEMODEL, getDevicemodel());
			json.put(SIGN, getSign());
			json.put(MAC, getMac());
			json.put(SIMOPERATOR, getSimOperatorCode());
			json.put(NO, getNo());
			json.put(CC, getCc());
			json.put(PN, getPn());
			json.put(APPVC, getAppvc());
			json.put(APPVN, getAppvn());
			json.put(ORIENTATION, getOrientation());
			if(from != null) {
				json.put("from", from);
			}
			if(icon_name != null) {
				json.put("icon_name", icon_name);
			}
			JSONArray arr = new JSONArray();
			if(campaignids != null) {
				for(long cam:campaignids){
					arr.put(cam);
				}
			}
			if(webview){
				json.put("webview", true);
			}
			json.put(CAMPAIGNIDS, arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the base keys, so a subclass can add keys or overwrite any of them.
		setChildParams(json);
		return json.toString();
	}
	
	/**
	 * Package-private, so each subclass in this package supplies its own extra keys.
	 */
	abstract void setChildParams(JSONObject obj);
	
	
	/**
	 * Builds a fully populated request for one ad type. The order matters: campaign ids are
	 * gathered first, device data next and the timestamp last, so getSign later hashes a time
	 * taken after the database and package lookups.
	 */
	public static AbsAdRequestParams getRequestParams(Context context,AdType type, String from){
		AbsAdRequestParams params;
		// full_screen and appwall share one request class; any type not listed here, including a
		// null type, gets DefaultAdRequestParams.
		if(type == AdType.full_screen || type == AdType.appwall){
			params = new AppWallRequestParams();
		} else if(type == AdType.floatwall){
			params = new FloatIconRequestParams();
		} else if(type == AdType.overlay) {
			params = new OverLayAdRequestParams();
		} else if( type == AdType.banner){
			params = new BannerAdRequestParams();
		} else {
			params = new DefaultAdRequestParams();
		}
		
//		from 可能为空 
		if(from != null) {
			params.setFrom(from);
		}
		DeviceUtil deviceUtil= new DeviceUtil(context);
		LocationUtil locationUtil = new LocationUtil(context);
		List<Long> ids = new ArrayList<Long>();
		
		long tc = System.currentTimeMillis();
		FrequenceCapOperator operator = new FrequenceCapOperator(context);
		// Single quotes in from are doubled so they stay inside the SQL literal, so a'b becomes
		// 'a''b'. A null from becomes the text "null", which matches rows whose from1 holds that
		// word.
		String selection = "from1='" + String.valueOf(from).replace("'", "''") + "'";
		List<FrequenceCapEntity> listCapEntity = operator.query(selection, null, null);
		// The query may return null, in which case no frequency ids are added.
		if(listCapEntity != null){
			for(FrequenceCapEntity entity : listCapEntity){
				// 过期的频次记录直接删除
				if(tc - 84600000L > entity.getTc() ){
					operator.delete(entity, from);
					continue;
				} else if(entity.getDisplayCount() >= entity.getFcClickCount() || (entity.getClickCount() == 0 && entity.getDisplayCount() >= entity.getFcCount())){
					ids.add(entity.getCampaignId());
				}
			}
		}
		
		// The map links package names to campaign ids. Each installed package whose name is a key
		// adds its campaign id, which may repeat an id from the frequency pass.
		FrequenceIDOperator idOperator = new FrequenceIDOperator(context);
		HashMap<String,Long> pkgNameMap = idOperator.queryMap(null, null, null);
		if(pkgNameMap != null && pkgNameMap.size() > 0){
			// 已安装应用对应的广告不再请求
			try{
				// Any exception from the package manager is swallowed by the catch below, keeping
				// whatever ids were added before it.
				PackageManager pm = context.getPackageManager(); 
				List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
				for(PackageInfo pi : packs){
					if(pkgNameMap.containsKey(pi.packageName)){
						ids.add(pkgNameMap.get(pi.packageName));
					}
				}
			} catch(Exception e){
			}
		}
		

		// The list is set even when empty, so getParams sends an empty campaignids array rather
		// than omitting it.
		params.setCampaignids(ids);
		
		params.setAndroidid(deviceUtil.getAndroidID());
		params.setApikey(Manifest.apiKey);
		params.setAppid(Manifest.appId);
		params.setDevicemodel(deviceUtil.getPhoneModel());
		params.setImei(deviceUtil.getIMEI());
		params.setLanguage(deviceUtil.getLanguage());
		params.setSimOperatorCode(deviceUtil.getSimOperatorCode());
		
		Location loc=locationUtil.getLocation();
		// Without a location fix, latitude and longitude are sent as 0.0 instead of being left
		// out.
		params.setLatitude(loc == null ? 0.0 : loc.getLatitude());
		params.setLongitude(loc == null ? 0.0 : loc.getLongitude());
		params.setOrientation(DeviceUtil.orientation(context));
		params.setMac(deviceUtil.getMacAddress());
		
		params.setNetworktype(NetWorkUtil.getNetworkType(context));
		// An Activity context is passed to the user-agent helper; any other context uses its
		// no-argument overload.
		if(context instanceof Activity){
			params.setUseragent(DeviceUtil.getDefaultUserAgent_UI((Activity)context));
		} else {
			params.setUseragent(DeviceUtil.getDefaultUserAgent_UI());
		}
		
		// Read again so the timestamp reflects the time after the lookups above, not the start of
		// this method.
		tc	=System.currentTimeMillis();
	
		// The first ten digits of the 13-digit millisecond value are whole seconds, e.g.
		// 1234567890123 becomes "1234567890".
		String numTime = String.valueOf(tc).substring(0,10) ;
		params.setTimestamp(numTime);
		DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
		
		// Formatted as width x height in pixels, e.g. "1080x1920".
		params.setScreensize(dm.widthPixels + "x" +dm.heightPixels);
		params.setNo(deviceUtil.getNetworkOperator());
		params.setCc(Locale.getDefault().getCountry());
		params.setAppvc(deviceUtil.getVersionCode()+"");
		params.setAppvn(deviceUtil.getVersionName());
		params.setPn(deviceUtil.getPackageName());
		
		
		return params;
	}

	public void setWebView(boolean webview) {
		this.webview = webview;
	}
}
