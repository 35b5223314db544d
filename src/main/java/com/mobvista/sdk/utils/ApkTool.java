/*
 * Opens the system package installer for an APK, given as a file path or a Uri, by starting a VIEW
 * intent with the APK MIME type.
 */
package com.mobvista.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 应用程序安装工具类<br/>
 */
public class ApkTool {

	/**
	 * 根据传入的参数来安装应用程序
	 * 
	 * @param context
	 *            上下文对象
	 * @param apkFile
	 *            安装文件
	 */
	public static void install(Context context, String apkFile) {
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.setDataAndType(Uri.fromFile(new File(apkFile)),
				"application/vnd.android.package-archive");
		// Starting an activity from a context that is not an Activity, such as the Application,
		// requires FLAG_ACTIVITY_NEW_TASK.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mIntent);
	}

	/**
	 * 传入一个文件的URI来进行安装
	 * 
	 * @param context
	 *            上下文对象
	 * @param apkFile
	 *            URI文件路径
	 */
	public static void install(Context context, Uri apkFile) {
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.setDataAndType(apkFile,
				"application/vnd.android.package-archive");
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mIntent);
	}
}
