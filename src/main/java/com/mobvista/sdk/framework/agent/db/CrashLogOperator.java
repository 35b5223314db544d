/*
 * Stores crash reports as rows of the CrashLog table in agent.db, sharing AgentDbHelper's database
 * with AgentLogOperator. Crashes are handed out one at a time: queryOne returns the row with the
 * lowest id, and once deleteByID removes it, the next call returns the following row.
 */
package com.mobvista.sdk.framework.agent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.framework.agent.entity.CrashLog;
import com.mobvista.sdk.framework.common.db.AppBaseColumns;

/**
 * Keeps crash stack traces in the CrashLog table until they have been uploaded.
 */
public class CrashLogOperator {

    static final String TABLE_NAME = "CrashLog";

    private static final String ID = AppBaseColumns._ID;
    private static final String LOG = "log";

    /**
     * Created by AgentDbHelper alongside AgentLog; the autoincrement id keeps insertion order,
     * which the ascending sort in queryOne relies on.
     */
    static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + LOG + " TEXT"
            + ")";

    private Context mContext;

    public CrashLogOperator(Context context) {
        mContext = context;
    }

    protected SQLiteDatabase getReadableDatabase() {
        return AgentDbHelper.getInstance(mContext).getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDatabase() {
        return AgentDbHelper.getInstance(mContext).getWritableDatabase();
    }

    /**
     * Returns false when the insert fails or throws.
     */
    public boolean insert(String log) {
        ContentValues cv = new ContentValues();
        cv.put(LOG, log);
        // Starts at -1 so a thrown exception and a failed insert both give false.
        long rowId = -1;
        try {
            rowId = getWritableDatabase().insert(TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId != -1;
    }

    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_NAME);
    }

    /**
     * The oldest stored crash, or null when the table is empty.
     */
    public CrashLog queryOne() {
        // Limit "1" with ascending ids: with rows 4, 5 and 9 stored, this returns row 4.
        Cursor c = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null,
                ID + " ASC", "1");
        CrashLog cl = null;
        if (c != null) {
            if (c.moveToFirst()) {
                cl = new CrashLog();
                cl.setId(c.getInt(c.getColumnIndexOrThrow(ID)));
                cl.setLog(c.getString(c.getColumnIndexOrThrow(LOG)));
            }
            c.close();
        }
        return cl;
    }

    /**
     * Deletes the row with this id; returns the number of rows removed.
     */
    public int deleteByID(int id) {
        // Binds the id as an argument; 0 means no row had it, 1 that it was removed.
        return getWritableDatabase().delete(TABLE_NAME, ID + "=?",
                new String[] { String.valueOf(id) });
    }
}
