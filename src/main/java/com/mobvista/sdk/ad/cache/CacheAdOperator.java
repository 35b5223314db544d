/*
 * Maps CacheAdEntity objects to rows of the CacheAd table and back, taking a readable or writable
 * database from the AdnDBHelper instance on each call. Rows are matched by ad type and source:
 * insert writes every column, the entity update matches on both and leaves tc and content alone
 * when unset, and the query and delete by source and type build the same two-column condition.
 * Every list query passes its cursor to getCacheAdEntityFromCursor, which turns the stored "true"
 * text back into the resource-cached flag. Several methods print and swallow exceptions, returning
 * -1, 0 or null instead of throwing.
 */
package com.mobvista.sdk.ad.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.entity.CacheAdEntity;
import com.mobvista.sdk.db.AdnDBHelper;
import com.mobvista.sdk.framework.common.db.BaseDbOperator;

import java.util.ArrayList;
import java.util.List;

public class CacheAdOperator extends BaseDbOperator<CacheAdEntity> {

	/**
	 * @param context
	 */
	public CacheAdOperator(Context context) {
		super(context);
	}

	/**
	 * Fetches a database handle on each call instead of keeping one.
	 */
	protected SQLiteDatabase getReadableDatabase() {
		return AdnDBHelper.getInstance(getContext()).getReadableDatabase();
	}

	protected SQLiteDatabase getWritableDatabase() {
		return AdnDBHelper.getInstance(getContext()).getWritableDatabase();
	}

	/**
	 * Returns the new row id, or -1 when the insert throws; a second row for the same type and
	 * source breaks the primary key and does not go in.
	 */
	@Override
	public long insert(CacheAdEntity t) {
		long rowID = 0;
		ContentValues cv = new ContentValues();
		cv.put(CacheAdTable.DISPLAY_COUNT, t.getDisplayCount());
		cv.put(CacheAdTable.AD_TYPE, t.getAdType());
		cv.put(CacheAdTable.TC, t.getTc());
		cv.put(CacheAdTable.CONTENT, t.getContent());
		cv.put(CacheAdTable.FROM, t.getFrom());
		// The flag is stored as the text "true" or "false", and the reader below compares against
		// "true".
		cv.put(CacheAdTable.RESOUCE_CACHE, String.valueOf(t.isResouceCached()));
		try {
			rowID = getWritableDatabase().insert(CacheAdTable.TABLE_NAME, null, cv);
		}catch (Exception e) {
			e.printStackTrace();
			rowID = -1;
		}
		return rowID;
	}

	/**
	 * Returns the number of rows changed, or 0 when the update throws.
	 */
	@Override
	public long update(ContentValues cv, String where, String[] selectionArgs) {
		long value = 0;
		try {
			value = getWritableDatabase().update(CacheAdTable.TABLE_NAME, cv, where, selectionArgs);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Unlike the other writes, exceptions here are not caught; delete(from, adType, context) wraps
	 * this call.
	 */
	@Override
	public long delete(String where, String[] selectionArgs) {
		return getWritableDatabase().delete(CacheAdTable.TABLE_NAME, where, selectionArgs);
	}

	/**
	 * @param entity
	 */
	public synchronized void update(CacheAdEntity entity) {
		try {
			if(entity != null){
				ContentValues cv = new ContentValues();
				cv.put(CacheAdTable.DISPLAY_COUNT, entity.getDisplayCount());
				cv.put(CacheAdTable.AD_TYPE, entity.getAdType());
				// A tc of 0 or a null content leaves those columns as stored, so callers can
				// change the count or flag without reloading them.
				if(entity.getTc() != 0){
					cv.put(CacheAdTable.TC, entity.getTc());
				}
				if(entity.getContent() != null){
					cv.put(CacheAdTable.CONTENT, entity.getContent());
				}
				cv.put(CacheAdTable.FROM, entity.getFrom());
				cv.put(CacheAdTable.RESOUCE_CACHE, String.valueOf(entity.isResouceCached()));
				update(cv, CacheAdTable.AD_TYPE + "=? AND " + CacheAdTable.FROM + "=?",
						new String[]{entity.getAdType().toString(), entity.getFrom()});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when either argument is null or the query fails, and an empty list when nothing
	 * matches.
	 */
	public List<CacheAdEntity> query(String from, AdType adType) {
		List<CacheAdEntity> list = null;
		try {
			if(from != null && adType != null){
				String selection = CacheAdTable.FROM + "=? AND " + CacheAdTable.AD_TYPE + "=?";
				list = query(selection, new String[]{from, adType.toString()}, null);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * No ordering is given; since type and source form the primary key, a match on both returns at
	 * most one row.
	 */
	@Override
	public List<CacheAdEntity> query(String where, String[] selectionArgs, String orderby) {
		List<CacheAdEntity> list = null;
		Cursor cursor = null;
		cursor = getReadableDatabase().query(CacheAdTable.TABLE_NAME, null, where, selectionArgs, null, null, orderby);
		list = getCacheAdEntityFromCursor(cursor);
		return list;
	}

	/**
	 * @param cursor
	 * @return the entities read from the cursor, or null if the cursor is null or reading fails
	 */
	public static List<CacheAdEntity> getCacheAdEntityFromCursor(Cursor cursor) {
		CacheAdEntity entity = null;
		List<CacheAdEntity> list = null;
		try {
			if(cursor != null){
				list = new ArrayList<CacheAdEntity>(cursor.getCount());
				// On an empty cursor moveToFirst leaves isAfterLast true, so an empty list comes
				// back.
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					entity = new CacheAdEntity();
					entity.setAdType(cursor.getString((cursor.getColumnIndexOrThrow(CacheAdTable.AD_TYPE))));
					entity.setContent(cursor.getString(cursor.getColumnIndexOrThrow(CacheAdTable.CONTENT)));
					entity.setDisplayCount(cursor.getInt((cursor.getColumnIndexOrThrow(CacheAdTable.DISPLAY_COUNT))));
					entity.setTc(cursor.getLong((cursor.getColumnIndexOrThrow(CacheAdTable.TC))));
					entity.setFrom(cursor.getString(cursor.getColumnIndexOrThrow(CacheAdTable.FROM)));
					String resourceCache = cursor.getString(cursor.getColumnIndexOrThrow(CacheAdTable.RESOUCE_CACHE));
					// Any stored value other than "true", including null, leaves the flag unset.
					if(resourceCache != null && resourceCache.equals("true")){
						entity.setResouceCached(true);
					}
					list.add(entity);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}catch (Exception e) {
			// A failure on any row discards the rows already read and returns null.
			list = null;
		}
		
		return list;
	}

	@Override
	public List<CacheAdEntity> query(String where, String[] selectionArgs, String orderby, int limit) {
		List<CacheAdEntity> list = null;
		Cursor cursor = null;
		// SQLiteDatabase.query takes the limit as a string.
		cursor = getReadableDatabase().query(CacheAdTable.TABLE_NAME, null, where, selectionArgs, null, null, orderby, String.valueOf(limit));
		list = getCacheAdEntityFromCursor(cursor);
		return list;
	}

	@Override
	public CacheAdEntity query(String where, String[] selectionArgs) {
		// Returns the first match, or null when there is none or reading fails.
		List<CacheAdEntity> entityList = query(where, selectionArgs, null);
		if(entityList != null && entityList.size() > 0){
			return entityList.get(0);
		}
		return null;
	}

	@Override
	public int getCount(String where, String[] selectionArgs) {
		int count = 0;
		// count(*) is requested as the only column, so the count is read from column 0, and 0
		// stays when the cursor has no row.
		String[] columns = {" count(*) "};
		Cursor cursor = getReadableDatabase().query(CacheAdTable.TABLE_NAME, columns, where, selectionArgs, null, null, null);
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * Puts the type before the source in the arguments to match the condition; returns the number
	 * of rows deleted, or 0 on null arguments or an exception.
	 */
	public long delete(String from, AdType adType,Context context){
		long value = 0;
		try {
			if(from != null && adType != null){
				String where = CacheAdTable.AD_TYPE + "=? AND " + CacheAdTable.FROM + "=?";
				value = delete(where, new String[]{adType.toString(), from});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return  value;
	}

}
