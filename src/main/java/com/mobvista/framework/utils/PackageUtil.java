/*
 * Starts the system package installer on an apk file by sending a view Intent with the apk MIME
 * type; both entry points do the same thing.
 */
package com.mobvista.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands a downloaded apk to the system installer.
 */
public class PackageUtil {

	/**
	 * Used when a download finishes in the background; same as installNormal.
	 */
	public static void install(Context context, String filePath) {
		installNormal(context, filePath);
	}

	/**
	 * Opens the system install screen for the apk at filePath. Started as a new task, so any
	 * context will do.
	 */
	public static void installNormal(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
