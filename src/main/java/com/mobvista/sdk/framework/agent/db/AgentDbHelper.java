/*
 * Opens agent.db once per process through getInstance and creates the AgentLog and CrashLog tables
 * from the operators' CREATE statements, so both operators share one SQLiteOpenHelper.
 */
package com.mobvista.sdk.framework.agent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.framework.common.db.BaseDbHelper;

/**
 * Singleton helper for agent.db, which holds the AgentLog and CrashLog tables until their rows
 * are uploaded.
 */
class AgentDbHelper extends BaseDbHelper {

    /**
     * Being final and set from constants, these fields are inlined where read, so getDatabaseName
     * and getDatabaseVersion return them even while the BaseDbHelper constructor runs, before
     * instance initializers.
     */
    private final String DATABASE_NAME = "agent.db";
    private final int DATABASE_VERSION = 1;

    private static AgentDbHelper mInstance;

    private AgentDbHelper(Context context) {
        super(context);
    }

    /**
     * Keeps the context of the first call; contexts passed to later calls are ignored.
     */
    public static synchronized AgentDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AgentDbHelper(context);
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
        db.execSQL(AgentLogOperator.SQL_CREATE_TABLE);
        db.execSQL(CrashLogOperator.SQL_CREATE_TABLE);
    }

    /**
     * Logs not yet sent are dropped on a version change.
     */
    @Override
    protected void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion,
                                     int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + AgentLogOperator.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CrashLogOperator.TABLE_NAME);
        onDatabaseCreate(db);
    }
}
