/*
 * Action strings for the SDK's internal broadcasts. AppReceiver sends the install, remove and
 * replace actions, and InstallOrRemoveBroadcastReceiver checks install and remove. DownloadHelper
 * uses the download-state action.
 */
package com.mobvista.sdk.common;

public final class MarketIntents {

    /**
     * Its intent carries key, notifyType and state extras, as built by
     * DownloadHelper.createDownloadIntent.
     */
    public static final String ACTION_DOWNLOAD_STATE_CHANGED = "com.kuyou.market.action.download_state_changed";
	public static final String ACTION_APP_REMOVE = "com.kuyou.market.action.app_remove";
	public static final String ACTION_APP_INSTALL = "com.kuyou.market.action.app_install";
	public static final String ACTION_APP_REPLACE = "com.kuyou.market.action.app_replace";
	public static final String ACTION_INSTALL_STATE_CHANGED = "com.kuyou.market.action.install_state_changed";
	
	public static final String ACTION_NEED_UPDATE_COUNT_CHANGED = "com.kuyou.market.need_update_count_changed";
	public static final String ACTION_DOWNLOADING_COUNT_CHANGED = "com.kuyou.market.downloading_count_changed";
	public static final String ACTION_CHECK_IS_GAME_FINISH= "com.kuyou.market.check_is_game_finish";

    public static final String ACTION_OPEN_APP = "com.kuyou.market.open_app";
    public static final String ACTION_EXIST = "com.kuyou.market.exist";
	    
}
