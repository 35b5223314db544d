/*
 * Builds the Base64 header for agent and crash uploads from cached device values. init must run
 * first: it caches IMEI, Android id, language, package name, version and the meta-data app id,
 * then sets ready. getHeaderBase64 picks the app id and fills a JSON object with the cached values
 * plus the OS version and model, which are read from Build at call time, then encodes it.
 */
package com.mobvista.sdk.framework.agent.entity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.mobvista.sdk.exception.AppIDNotFundException;
import com.mobvista.sdk.utils.Constant;
import com.mobvista.sdk.utils.DeviceUtil;
import com.mobvista.sdk.utils.Manifest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and app description sent as the "header" field of every agent and crash log upload.
 * The device part is read once in init; the app id is read on every call.
 */
public class Header {

    /**
     * Set true at the end of init, even when the package lookup throws, and never set back.
     */
    public static boolean ready = false;

    private static String sImei;
    private static String sAndroidId;
    private static String sLanguage;
    private static String sPackageName;
    private static int sVersionCode;
    private static String sVersionName;

    /**
     * App id declared in the manifest meta-data, used when Manifest.appId holds none; -1 if absent.
     */
    private static int sMetaAppId = -1;

    /**
     * Synchronized so two concurrent calls cannot interleave the static writes; calling it again
     * overwrites the cached values.
     */
    public static synchronized void init(Context c) {
        DeviceUtil du = new DeviceUtil(c);
        sImei = du.getIMEI();
        sAndroidId = du.getAndroidID();
        sLanguage = du.getLanguage();
        sPackageName = du.getPackageName();
        sVersionCode = du.getVersionCode();
        sVersionName = du.getVersionName();
        try {
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data, which leaves sMetaAppId
            // at -1.
            if (ai.metaData != null) {
                sMetaAppId = ai.metaData.getInt(Constant.APPID, -1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ready = true;
    }

    /**
     * The header as JSON, UTF-8 encoded and then Base64 encoded without line breaks.
     * 
     * @throws AppIDNotFundException when neither Manifest.appId nor the manifest meta-data holds
     *             an app id above 0
     */
    public static String getHeaderBase64() throws AppIDNotFundException {
        // Manifest.appId wins when above 0; for example, 0 there and 1234 in the meta-data gives
        // 1234, while both at or below 0 throw.
        int appId = Manifest.appId;
        if (appId <= 0) {
            appId = sMetaAppId;
        }
        if (appId <= 0) {
            throw new AppIDNotFundException();
        }
        JSONObject json = new JSONObject();
        try {
            // A JSONException keeps the fields put so far, and they are still encoded; a null
            // device value puts no key.
            json.put("appid", appId);
            json.put("sdkver", Constant.SDK_VERSION_NAME);
            json.put("platform", "android");
            json.put("osver", Build.VERSION.RELEASE);
            json.put("devicemodel", Build.MODEL);
            json.put("imei", sImei);
            json.put("androidid", sAndroidId);
            json.put("language", sLanguage);
            json.put("pn", sPackageName);
            json.put("appvc", sVersionCode);
            json.put("appvn", sVersionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = json.toString();
        try {
            return Base64.encodeToString(str.getBytes(Constant.DEFAULT_ENCONDING), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset.
            return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
        }
    }
}
