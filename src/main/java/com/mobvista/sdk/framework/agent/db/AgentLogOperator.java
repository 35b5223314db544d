/*
 * Stores agent events as rows of AgentLog in agent.db and hands them out for upload: insert
 * appends a row, queryLast returns the newest batch, and deleteByIDs removes rows by id so they
 * are not returned again. Every call asks AgentDbHelper for the shared database, so operators
 * built from any context use the same file.
 */
package com.mobvista.sdk.framework.agent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.framework.agent.entity.AgentLog;
import com.mobvista.sdk.framework.common.db.AppBaseColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps Agent's events in the AgentLog table until they have been uploaded.
 */
public class AgentLogOperator {

    static final String TABLE_NAME = "AgentLog";

    private static final String ID = AppBaseColumns._ID;
    private static final String CATEGORY = "category";
    private static final String ACTION = "action";
    private static final String LABEL = "label";
    private static final String VALUE = "value";

    /**
     * The autoincrement id grows with each insert, which is what lets queryLast order by it to
     * find the newest rows.
     */
    static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + CATEGORY + " TEXT,"
            + ACTION + " TEXT,"
            + LABEL + " TEXT,"
            + VALUE + " TEXT"
            + ")";

    /**
     * Most rows handed out by one queryLast call, so one upload stays small.
     */
    private static final int BATCH_SIZE = 50;

    private Context mContext;

    public AgentLogOperator(Context context) {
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
    public boolean insert(String category, String action, String label, String value) {
        ContentValues cv = new ContentValues();
        cv.put(CATEGORY, category);
        cv.put(ACTION, action);
        cv.put(LABEL, label);
        cv.put(VALUE, value);
        // Starts at -1 so a thrown exception gives the same false result as a failed insert, which
        // SQLiteDatabase.insert also reports as -1.
        long rowId = -1;
        try {
            rowId = getWritableDatabase().insert(TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId != -1;
    }

    public int getCount() {
        // Counts every row still stored; the long from queryNumEntries is narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_NAME);
    }

    /**
     * The newest rows, at most BATCH_SIZE of them, newest first. Older rows come up in later
     * calls once these are deleted.
     */
    public List<AgentLog> queryLast() {
        // The last argument is the LIMIT clause, so with rows 1 to 120 stored this returns rows
        // 120 down to 71.
        Cursor c = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null,
                ID + " DESC", String.valueOf(BATCH_SIZE));
        List<AgentLog> list = new ArrayList<AgentLog>();
        if (c != null) {
            while (c.moveToNext()) {
                AgentLog al = new AgentLog();
                al.setId(c.getInt(c.getColumnIndexOrThrow(ID)));
                al.setCategory(c.getString(c.getColumnIndexOrThrow(CATEGORY)));
                al.setAction(c.getString(c.getColumnIndexOrThrow(ACTION)));
                al.setLabel(c.getString(c.getColumnIndexOrThrow(LABEL)));
                al.setValue(c.getString(c.getColumnIndexOrThrow(VALUE)));
                list.add(al);
            }
            c.close();
        }
        return list;
    }

    /**
     * Deletes the rows with these ids; returns the number of rows removed.
     */
    public int deleteByIDs(int[] ids) {
        // For ids {3, 7, 9} this builds "ID IN (?,?,?)" with args "3", "7", "9", binding the
        // values rather than joining them into the SQL.
        StringBuilder where = new StringBuilder(ID + " IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        where.append(")");
        return getWritableDatabase().delete(TABLE_NAME, where.toString(), args);
    }
}
