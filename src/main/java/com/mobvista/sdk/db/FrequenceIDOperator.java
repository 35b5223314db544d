/*
 * Stores pairs of campaign id and package name in the FrequenceID table through the shared
 * AdnDBHelper. Writes go straight to SQLiteDatabase and let exceptions propagate. Reads come back
 * as entity lists from getFrequenceIDEntityFromCursor or, through queryMap, as a map from package
 * name to campaign id.
 */
package com.mobvista.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.ad.entity.FrequenceIDEntity;
import com.mobvista.sdk.framework.common.db.BaseDbOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrequenceIDOperator extends
		BaseDbOperator<FrequenceIDEntity> {

	public FrequenceIDOperator(Context context) {
		super(context);
	}

	protected SQLiteDatabase getReadableDatabase() {
		return AdnDBHelper.getInstance(getContext()).getReadableDatabase();
	}

	protected SQLiteDatabase getWritableDatabase() {
		return AdnDBHelper.getInstance(getContext()).getWritableDatabase();
	}

	@Override
	public long insert(FrequenceIDEntity t) {
		ContentValues cv = new ContentValues();
		cv.put(FrequenceIDTable.CAMPAIGN_ID, t.getCampaignId());
		cv.put(FrequenceIDTable.PACKAGE_NAME, t.getPkgName());
		// campaignId is the table's INTEGER PRIMARY KEY, so inserting a campaign id that already
		// exists makes SQLiteDatabase.insert return -1.
		return getWritableDatabase().insert(FrequenceIDTable.TABLE_NAME, null, cv);
	}

	@Override
	public long update(ContentValues cv, String selection,
			String[] selectionArgs) {
		return getWritableDatabase().update(FrequenceIDTable.TABLE_NAME, cv,
				selection, selectionArgs);
	}

	@Override
	public long delete(String selection, String[] selectionArgs) {
		return getWritableDatabase().delete(FrequenceIDTable.TABLE_NAME,
				selection, selectionArgs);
	}

	@Override
	public List<FrequenceIDEntity> query(String selection,
			String[] selectionArgs, String orderby) {
		Cursor c = getReadableDatabase().query(
				FrequenceIDTable.TABLE_NAME, null, selection, selectionArgs,
				null, null, orderby);
		return getFrequenceIDEntityFromCursor(c);
	}

	/**
	 * Unlike the cap operator's reader, this one catches nothing. A null cursor gives null, and an
	 * empty cursor gives an empty list.
	 */
	public static List<FrequenceIDEntity> getFrequenceIDEntityFromCursor(
			Cursor c) {
		List<FrequenceIDEntity> list = null;
		if (c != null) {
			list = new ArrayList<FrequenceIDEntity>(c.getCount());
			c.moveToFirst();
			while (!c.isAfterLast()) {
				FrequenceIDEntity entity = new FrequenceIDEntity();
				entity.setCampaignId(c.getLong(c
						.getColumnIndexOrThrow(FrequenceIDTable.CAMPAIGN_ID)));
				entity.setPkgName(c.getString(c
						.getColumnIndexOrThrow(FrequenceIDTable.PACKAGE_NAME)));
				list.add(entity);
				c.moveToNext();
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * 返回一个（key，value）对应的hashMap
	 * @param selection
	 * @param selectionArgs
	 * @param orderby
	 * @return
	 */
	public HashMap<String, Long> queryMap(String selection,
			String[] selectionArgs, String orderby) {
		Cursor c = getReadableDatabase().query(
				FrequenceIDTable.TABLE_NAME, null, selection, selectionArgs,
				null, null, orderby);
		HashMap<String, Long>map = null;
		if (c != null) {
			map = new HashMap<String, Long>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// When two rows share a package name, the later one overwrites the earlier. For
				// example, rows (5, "a") then (9, "a") leave a→9, so orderby decides which
				// campaign id is kept.
				map.put(c.getString(c
						.getColumnIndexOrThrow(FrequenceIDTable.PACKAGE_NAME)), 
						c.getLong(c.getColumnIndexOrThrow(FrequenceIDTable.CAMPAIGN_ID)));
				c.moveToNext();
			}
			c.close();
		}
		return map;
	}


	@Override
	public List<FrequenceIDEntity> query(String selection,
			String[] selectionArgs, String orderby, int limit) {
		Cursor c = getReadableDatabase().query(
				FrequenceIDTable.TABLE_NAME, null, selection, selectionArgs,
				null, null, orderby, limit + "");
		return getFrequenceIDEntityFromCursor(c);
	}

	@Override
	public FrequenceIDEntity query(String selection, String[] selectionArgs) {
		List<FrequenceIDEntity> entityList = query(selection, selectionArgs,
				null);
		// Since campaignId is the primary key, a selection on it matches at most one row.
		if (entityList != null && entityList.size() > 0)
			return entityList.get(0);
		return null;
	}
	@Override
	public int getCount(String selection, String[] selectionArgs) {
		String[] columns = new String[] { " count(*) " };
		Cursor c = getReadableDatabase().query(
				FrequenceIDTable.TABLE_NAME, columns, selection, selectionArgs,
				null, null, null);
		int count = 0;
		if (c != null) {
			if (c.moveToFirst())
				count = c.getInt(0);
			c.close();
		}
		return count;
	}
	
	/**
	 * The id is concatenated rather than bound. A null Long yields "campaignId=null", which SQL
	 * never treats as true, so the result is null.
	 */
	public FrequenceIDEntity query(Long campaignid) {
		String selection = FrequenceIDTable.CAMPAIGN_ID + "="
				+ campaignid;
		return query(selection, null);
	}
}
