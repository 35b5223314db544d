/*
 * Builds file paths and download parameters for APK ads and routes an ad's download URL to a
 * handler. startDownload sends dialer, SMS, mail and map schemes to ACTION_VIEW. Play Store links
 * go to the Play Store app or, when none can handle them, to a browser. Any other URL is
 * downloaded in-app through CoreDownloadHelp only when the checked content type is an APK or
 * generic binary, or DebugParam.TEST is set; otherwise it opens in a browser. Downloads are keyed
 * by package name, which isDownloading also uses to query the download service.
 */
package com.mobvista.sdk.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.http.UrlCheckResponser;
import com.mobvista.sdk.download.IProgressListener;
import com.mobvista.sdk.download.manager.ParamsWrapper;
import com.mobvista.sdk.framework.download.CoreDownloadHelp;
import com.mobvista.sdk.framework.download.DownloadServiceUtil;
import com.mobvista.sdk.main.DebugParam;
import com.mobvista.sdk.utils.Constant;
import com.mobvista.sdk.utils.SDKUtils;

import java.util.Iterator;
import java.util.List;

public class DownloadHelper extends CoreDownloadHelp {


	public final static int NOTIFY_PROGRESS_CHANGED = 1;
	public final static int NOTIFY_DOWNLOAD_ERROR = 2;

	public static String createAppSavePath(ApkAdEntity app) {
		String primaryName = formatFilePath(app.getAppName());
		String extName = ".apk";
		// For an app named Foo: Bar? this yields SDCardUtil.APP_FOLDER + "Foo Bar.apk"; an empty
		// name yields "null.apk", because formatFilePath returns null.
		String filePath = SDCardUtil.APP_FOLDER + primaryName + extName;
		return filePath;
	}

	public static String formatFilePath(final String oldPath) {
		// Strips characters not allowed in file names; null or empty input returns null rather
		// than an empty string.
		return TextUtils.isEmpty(oldPath) ? null : oldPath.replace("\\", "").replace("/", "").replace("*", "").replace("?", "").replace(":", "").replace("\"", "").replace("<", "")
				.replace(">", "").replace("|", "");
	}

	public static String createAppSavePathTemp(ApkAdEntity app) {
		return createAppSavePath(app) + ".temp";
	}

	public static ParamsWrapper getParamsWrapperFromAppinfo(final ApkAdEntity app) {
		// The download writes to the .temp path while the file name keeps the .apk extension,
		// since file type 3 falls to the default branch.
		String filePath = createAppSavePathTemp(app);
		String fileName = createAppFileName(app, 3);

		ParamsWrapper wap = new ParamsWrapper();
		wap.setResUrl(app.getDownloadUrl());
		wap.setFileName(fileName);
		wap.setFilePath(filePath);
		// Keyed by package name, so two ads with the same package share one download key.
		wap.setKey(getDownloadKey(app));
		wap.setExt2(app.getPackageName());
		wap.setClassId(FileType.TYPE_APP_FILE);
		return wap;
	}

	/**
	 * 获取文件名称
	 */
	public static String createAppFileName(ApkAdEntity entity, int fileType) {
		String primaryName = formatFilePath(entity.getAppName());
		String extName;
		// 1 gives .patch, 2 gives .gpk, and any other value gives .apk.
		switch (fileType) {
			case 1:
				extName = ".patch";
				break;
			case 2:
				extName = ".gpk";
				break;
			default:
				extName = ".apk";
				break;
		}
		return primaryName + extName;
	}

	public static boolean startDownload(Context context, ApkAdEntity entity, IProgressListener listener,UrlCheckResponser urlCheckResponser) {
		// Returns true only when an in-app download was started; every other route, a null entity
		// and an empty URL all return false.
		boolean isInnerDown=false;
		if (entity == null) {
			return isInnerDown;
		}
		String downloadUrl = entity.getDownloadUrl();
		if (downloadUrl != null && !downloadUrl.equals("")) {
			// These schemes are handed to whatever app handles them; a missing handler is logged,
			// not thrown.
			if (downloadUrl.startsWith("tel:")|| downloadUrl.startsWith("voicemail:")||
					downloadUrl.startsWith("sms:")||downloadUrl.startsWith("mailto:")||
					downloadUrl.startsWith("geo:")||downloadUrl.startsWith("google.streetview:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				}
				catch (ActivityNotFoundException ex) {
					Log.w("MobvistaSDK", "Could not handle intent with URI: " + downloadUrl
							+ ". Is this intent unsupported on your phone?");
				}
			}
			else if (downloadUrl.startsWith("market://") ||downloadUrl.contains(Constant.GOOLGE_PLAY_URL)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PackageManager packageManager = context.getPackageManager();
				List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
				boolean isIntentSafe = activities.size() > 0;

				if (isIntentSafe) {
					Iterator<ResolveInfo> iter = activities.iterator();
					while (iter.hasNext()) {
						ResolveInfo info = iter.next();
						// When the Play Store app is among the handlers, the intent is pinned to
						// its activity so no chooser appears.
						if (info.activityInfo.packageName.equals("com.android.vending")) {
							intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
							break;
						}
					}
					context.startActivity(intent);
				}
				else {
					Log.w("MobvistaSDK", "Could not handle market action: " + downloadUrl
							+ ". Perhaps you're running in the emulator, which does not have the Android Market?");
					if(downloadUrl.startsWith("market://")){
						downloadUrl=downloadUrl.replace("market://details?id=", "");
						downloadUrl=Constant.GOOGLE_PLAY_DETAIL_URL+downloadUrl;
					}
					SDKUtils.openBrowserUrl(context, downloadUrl);
				}
			}
			else {
				// urlCheckResponser is dereferenced only on this path, so it may be null for the
				// scheme and Play Store cases.
				String contentType=urlCheckResponser.getContentType();
				if (DebugParam.TEST ||(contentType!=null&&(contentType.equals("application/vnd.android.package-archive")||contentType.equals("application/octet-stream")))) {
					ParamsWrapper pw = DownloadHelper.getParamsWrapperFromAppinfo(entity);
					CoreDownloadHelp.performClick(pw, context, listener);
					isInnerDown=true;
				}else{
					SDKUtils.openBrowserUrl(context, downloadUrl);
				}
			
			}
		}
		return isInnerDown;
	}

	public static String getDownloadKey(ApkAdEntity apkAd) {
		if (apkAd != null) {
			return apkAd.getPackageName();
		}
		return null;
	}

	/**
	 * 判断当前应用是否在下载
	 */
	public static boolean isDownloading(ApkAdEntity apkAd) {

		// A null entity gives a null key, passed straight to the download service.
		return isDownloading(getDownloadKey(apkAd));
	}

	/**
	 * 判断当前应用是否在下载
	 */
	public static boolean isDownloading(String key) {
		return DownloadServiceUtil.isDownloading(key);
	}

	public static Intent createDownloadIntent(String key, int notifyType, int state) {
		// Carries key, notifyType and state extras; the intent is built here but not sent.
		Intent it = new Intent(MarketIntents.ACTION_DOWNLOAD_STATE_CHANGED);
		it.putExtra("key", key);
		it.putExtra("notifyType", notifyType);
		it.putExtra("state", state);
		return it;
	}
}
