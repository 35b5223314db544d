package com.mobvista.sdk.common;

/**
 * 文件类型：APPFILE
 */
public class FileType {

	/**
	 * Class id that DownloadHelper assigns to app downloads in ParamsWrapper.
	 */
	public final static int TYPE_APP_FILE = 0X01; // apk 或补丁

}
