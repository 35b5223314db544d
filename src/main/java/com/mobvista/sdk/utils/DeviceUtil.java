/*
 * Reads device, network, locale and host-app details from the Android Context given at
 * construction, returning empty strings or -1 on many failures instead of throwing. Instance
 * methods share that Context. The orientation and user-agent methods are static. The user agent is
 * computed on the UI thread and cached in a volatile field that the no-argument overload reads
 * back.
 */
package com.mobvista.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mobvista.uploadapp.track.sdk.common.DeviceInfo;

import java.lang.reflect.Constructor;
import java.util.Locale;

/**
 * 功能:设备信息工具类
 */
public class DeviceUtil {
	private Context mContext;

	public DeviceUtil(Context c) {
		mContext = c;
	}

	/**
	 * Tries the telephony device id, then DeviceInfo.getSelfId(). It returns "" when both are null
	 * or when any exception, such as a missing permission, is thrown.
	 */
	public String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceid = tm.getDeviceId();
			if (deviceid != null) {
				return deviceid;
			}
			deviceid = DeviceInfo.getSelfId();
			if (deviceid != null) {
				return deviceid;
			}else{
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}

	public String getIMSI() {
		String imsiString = "";
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The subscriber id is returned as given, so the "" default only covers a thrown
			// exception.
			imsiString = tm.getSubscriberId();
		} catch (Exception e) {
		}
		return imsiString;
	}
	
	/**
	 * Unlike the other getters, this method and getNetworkOperator have no try block, so a failure
	 * from TelephonyManager reaches the caller.
	 */
	public String getSimOperatorCode(){
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperator();
	}
	
	public String getNetworkOperator(){
		String networkOperator = "";
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE); 
		networkOperator = tm.getNetworkOperator();
		return networkOperator;
	}
	

	public String getAndroidID() {
		String id = "";
		try {
			id = Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return id;
	}

	public String getPhoneModel() {
		return android.os.Build.MODEL;
	}
	
	public String getPhoneBrand(){
		return Build.BRAND;
	}

	public String getLanguage() {
		String lang = "";
		Locale locale = mContext.getResources().getConfiguration().locale;
		lang = locale.getLanguage();
		return lang;
	}

	/**
	 * Gives 1 for landscape and 2 for every other value, so portrait and undefined both map to 2.
	 */
	public static int orientation(Context c) {
		Configuration cf = c.getResources().getConfiguration();
		int ori = cf.orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			ori = 1;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			ori = 2;
		} else {
			ori = 2;
		}
		return ori;
	}

	public String getMacAddress() {
		String mac = "";
		try {
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
			if (null == mac) {
				mac = "";
			} else {
				// Strips colons and lowercases, e.g. "AA:BB:CC:11:22:33" becomes "aabbcc112233".
				mac = mac.replaceAll(":", "").toLowerCase();
			}
		} catch (Exception ex) {
		}
		return mac;
	}

	public int getVersionCode() {
		// Stays -1 if the package manager cannot find this app's own package.
		int versionCode = -1;
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);

			versionCode = pi.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public String getVersionName() {
		String versionName = "";
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);

			versionName = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public String getPackageName() {
		String name = "";
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);

			name = pi.packageName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}
	
	public String getAppName(){
		String name = "";
		try {
			PackageManager packageManager = mContext.getPackageManager();
			// The label is looked up by getPackageName(); if that lookup already failed, the empty
			// name raises another NameNotFoundException and "" is returned.
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
			name = (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	private static volatile String userAgent;

	/**
	 * On the UI thread, runOnUiThread runs the task at once and the value is returned directly.
	 * From another thread the task is queued, so the first call may return null. Later calls see
	 * the value the UI thread wrote through the volatile field.
	 */
	public static synchronized String getDefaultUserAgent_UI(final Activity c) {
		if (userAgent == null) {
			c.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Builds WebSettings through its non-public (Context, WebView) constructor
						// to read the default user agent without a WebView. If reflection fails, a
						// throwaway WebView supplies the value instead.
						Constructor<WebSettings> constructor = WebSettings.class
								.getDeclaredConstructor(Context.class,
										WebView.class);
						constructor.setAccessible(true);
						try {
							WebSettings settings = constructor.newInstance(c,
									null);
							userAgent = settings.getUserAgentString();
						} finally {
							constructor.setAccessible(false);
						}
					} catch (Exception e) {
						userAgent = new WebView(c).getSettings()
								.getUserAgentString();
					}
				}
			});
		}
		return userAgent;
	}
	
	/**
	 * Only returns the cached value and never computes it, so it is null until the Activity
	 * overload has completed its UI task.
	 */
	public synchronized static String getDefaultUserAgent_UI(){
		return userAgent;
	}
}
