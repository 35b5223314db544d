/*
 * Provides one shared SQLite helper for the "adn.db" database, which holds the frequency-cap,
 * frequency-ID and cached-ad tables. Operators reach the database through getInstance, so they all
 * share this helper. An upgrade drops and rebuilds only the frequency-cap and cache tables, which
 * loses their rows, and leaves the frequency-ID table as it is.
 */
package com.mobvista.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.ad.cache.CacheAdTable;
import com.mobvista.sdk.framework.common.db.BaseDbHelper;

public class AdnDBHelper extends BaseDbHelper {

	private final String DATABASE_NAME = "adn.db";
	private final int DATABASE_VERSION = 7;
	private static AdnDBHelper mInstance;

	private AdnDBHelper(Context context) {
		super(context);
	}

	/**
	 * This is synchronized so that two threads calling it first still create only one helper;
	 * later calls ignore their context argument.
	 */
	public synchronized static AdnDBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AdnDBHelper(context);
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
	public void onDatabaseCreate(SQLiteDatabase db) {
		db.execSQL(FrequenceCapTable.SQL_CREATE_TABLE_FREQUENCE_CAP);
		db.execSQL(FrequenceIDTable.SQL_CREATE_TABLE_FREQUENCE_ID);
		db.execSQL(CacheAdTable.SQL_CREATE_TABLE_CACHE_AD);

	}

	@Override
	public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {

		// oldVersion and newVersion are never checked, so every version bump wipes these two
		// tables, whatever the starting version.
		db.execSQL("DROP TABLE IF EXISTS " + FrequenceCapTable.TABLE_NAME);
		db.execSQL(FrequenceCapTable.SQL_CREATE_TABLE_FREQUENCE_CAP);
		
		db.execSQL("DROP TABLE IF EXISTS " + CacheAdTable.TABLE_NAME);
		db.execSQL(CacheAdTable.SQL_CREATE_TABLE_CACHE_AD);

	}

}
