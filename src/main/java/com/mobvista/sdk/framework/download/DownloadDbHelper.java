/*
 * Defines the SQLite database download.db and its single Download table, which holds one row per
 * download record. Name, version, creation SQL and upgrade behaviour are supplied to BaseDbHelper
 * through the overridden hooks, and callers share one instance through getInstance.
 */
package com.mobvista.sdk.framework.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.framework.common.db.BaseDbHelper;

class DownloadDbHelper extends BaseDbHelper {
    private final String DATABASE_NAME = "download.db";
    private final int DATABASE_VERSION = 1;

    private static DownloadDbHelper mInstance;

    private DownloadDbHelper(Context context) {
        super(context);
    }

    /**
     * Creates the shared instance lazily; synchronized so that concurrent first calls build only
     * one. The first context passed is kept and any later context is ignored.
     */
    public static synchronized DownloadDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadDbHelper(context);
        }
        return mInstance;
    }

    @Override
    protected String getDatabaseName() {
        return DATABASE_NAME;
    }

    @Override
    protected int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    @Override
    protected void onDatabaseCreate(SQLiteDatabase db) {
        // In SQLite, _id INTEGER PRIMARY KEY assigns row ids automatically. key has no UNIQUE
        // constraint, so duplicate keys are possible unless callers prevent them. IF NOT EXISTS
        // makes a repeated run harmless.
        String sql = "CREATE TABLE IF NOT EXISTS Download (" +
                "_id INTEGER PRIMARY KEY," +
                "key TEXT," +
                "resUrl TEXT," +
                "filePath TEXT," +
                "fileName TEXT," +
                "fileSize INTEGER," +
                "haveRead INTEGER," +
                "mimeType TEXT," +
                "state INTEGER," +
                "classid INTEGER," +
                "isDelete INTEGER," +
                "ext1 TEXT," +
                "ext2 TEXT," +
                "ext3 TEXT," +
                "ext4 TEXT," +
                "ext5 TEXT," +
                "ext6 TEXT," +
                "ext7 TEXT," +
                "ext8 TEXT," +
                "ext9 TEXT," +
                "ext10 TEXT," +
                "ext11 TEXT," +
                "ext12 TEXT," +
                "ext13 TEXT," +
                "ext14 TEXT," +
                "ext15 TEXT," +
                "ext16 TEXT," +
                "createAt INTEGER," +
                "modifiedAt INTEGER" +
                ");";
        db.execSQL(sql);
    }

    /**
     * This override makes no change, so raising DATABASE_VERSION leaves an existing table as it
     * is.
     */
    @Override
    protected void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion,
                                     int newVersion) {

    }
}
