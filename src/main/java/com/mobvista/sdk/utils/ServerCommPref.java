/*
 * Wraps a preference store named ServerCommPref, opened through PreferenceOpenHelper, that holds a
 * saved time and a server communication string under the two keys below.
 */
package com.mobvista.sdk.utils;

import android.content.Context;

import com.mobvista.sdk.framework.common.preference.PreferenceOpenHelper;

public class ServerCommPref extends PreferenceOpenHelper {
    private static String NAME = "ServerCommPref";
    public interface Keys {
        public static String SAVE_TIME = "save_time";
        public static String SERVER_COMM_STR = "server_comm_str";
    }

    public ServerCommPref(Context context) {
        super(context, NAME);
    }

    public long getTime() {
        // 0 means no time has been saved yet.
        return getLong(Keys.SAVE_TIME, 0);
    }

    public void putTime(long time) {
        putLong(Keys.SAVE_TIME, time);
    }

    public String getServerCommStr() {
        // null until putServerCommStr has stored a value.
        return getString(Keys.SERVER_COMM_STR, null);
    }

    public void putServerCommStr(String serverCommStr) {
        putString(Keys.SERVER_COMM_STR, serverCommStr);
    }
        
}
