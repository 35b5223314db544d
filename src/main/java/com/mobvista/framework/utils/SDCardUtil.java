/*
 * Builds the SDK's folder paths under the external storage root once, when the class loads, and
 * checks whether that storage is mounted and has room. The folders are not created here.
 */
package com.mobvista.framework.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * The SDK's folders on external storage, and checks on that storage. Every folder path ends in
 * "/" so a file name can be appended directly.
 */
public class SDCardUtil {

	/**
	 * Read once, so a later change of the storage root is not picked up.
	 */
	private static final String ROOT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/mobvista/";

	public static final String IMAGE_CACHE_FOLDER = ROOT_FOLDER + "image/";

	public static final String HTML_FOLDER = ROOT_FOLDER + "html/";

	public static final String APP_FOLDER = ROOT_FOLDER + "apk/";

	/** Packed animation data. */
	public static final String ANIMATION_LIST_FOLDER = ROOT_FOLDER + "animation/";

	/** Frames and config unpacked from the animation data. */
	public static final String ANIMATION_LIST_SRC_FOLDER = ROOT_FOLDER + "animation_src/";

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when the external storage has more than size bytes free.
	 */
	@SuppressWarnings("deprecation")
	public static boolean hasEnoughSpace(long size) {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		// The casts keep the product in long: 1,000,000 blocks of 4096 bytes is 4,096,000,000,
		// past the int range. Free space exactly equal to size gives false.
		long available = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		return available > size;
	}
}
