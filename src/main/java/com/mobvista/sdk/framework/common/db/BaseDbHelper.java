/*
 * Wraps one SQLiteOpenHelper whose create and upgrade callbacks forward to the subclass's
 * onDatabaseCreate and onDatabaseUpgrade.
 */
package com.mobvista.sdk.framework.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the database helpers: a subclass names its file and version and creates or upgrades its
 * tables. The SQLiteOpenHelper is made in the constructor from getDatabaseName and
 * getDatabaseVersion, so these must not depend on fields the subclass sets in its own
 * constructor.
 */
public abstract class BaseDbHelper {

	private SQLiteOpenHelper mOpenHelper;

	public BaseDbHelper(Context context) {
		// The database file is not opened here; SQLiteOpenHelper opens it on the first
		// getReadableDatabase or getWritableDatabase, calling onCreate for a new file and
		// onUpgrade when the stored version is lower than getDatabaseVersion.
		mOpenHelper = new SQLiteOpenHelper(context, getDatabaseName(), null,
				getDatabaseVersion()) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				onDatabaseCreate(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				onDatabaseUpgrade(db, oldVersion, newVersion);
			}
		};
	}

	public SQLiteDatabase getReadableDatabase() {
		return mOpenHelper.getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		return mOpenHelper.getWritableDatabase();
	}

	/**
	 * Read once, while the constructor runs; a later change in the value has no effect on this
	 * helper.
	 */
	protected abstract String getDatabaseName();

	protected abstract int getDatabaseVersion();

	protected abstract void onDatabaseCreate(SQLiteDatabase db);

	protected abstract void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
