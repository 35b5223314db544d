/*
 * Holds string constants naming broadcast intent actions for download, install and delete-file
 * state and for app install, removal and replacement events; the class has no behavior beyond
 * these fields.
 */
package com.mobvista.framework.utils;

public final class DownloadIntents {

	public static final String ACTION_DOWNLOAD_STATE_CHANGED = "com.kuyou.appcenter.action.download_state_changed";

	public static final String ACTION_INSTALL_STATE_CHANGED = "com.kuyou.appcenter.action.install_state_changed";

	public static final String ACTION_DELETE_DOWNLOADFILE = "com.kuyou.appcenter.action.action_delete_downloadfile";

	public static final String ACTION_APP_INSTALL = "com.kuyou.appcenter.action.app_install";

	public static final String ACTION_APP_REMOVE = "com.kuyou.appcenter.action.app_remove";

	public static final String ACTION_APP_REPLACE = "com.kuyou.appcenter.action.app_replace";

}
