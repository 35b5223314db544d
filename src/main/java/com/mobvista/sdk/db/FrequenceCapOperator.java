/*
 * Reads and writes the per-campaign display and click counters in the FrequenceCap table, keyed by
 * campaign id together with a source string. Each call gets its database from the shared
 * AdnDBHelper singleton. Writes build ContentValues from the entity's fields. All reads go through
 * getFrequenceCapEntityFromCursor, including the single-row lookups, which take the first row of a
 * list query. Insert and the ContentValues update catch exceptions and return -1 or 0, while
 * delete and the cursor queries let exceptions from the database call propagate.
 */
package com.mobvista.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.FrequenceCapEntity;
import com.mobvista.sdk.framework.common.db.BaseDbOperator;

import java.util.ArrayList;
import java.util.List;

public class FrequenceCapOperator extends
		BaseDbOperator<FrequenceCapEntity> {

	public FrequenceCapOperator(Context context) {
		super(context);
	}

	protected SQLiteDatabase getReadableDatabase() {
		return AdnDBHelper.getInstance(getContext()).getReadableDatabase();
	}

	protected SQLiteDatabase getWritableDatabase() {
		return AdnDBHelper.getInstance(getContext()).getWritableDatabase();
	}

	@Override
	public long insert(FrequenceCapEntity t) {
		ContentValues cv = new ContentValues();
		cv.put(FrequenceCapTable.CAMPAIGN_ID, t.getCampaignId());
		cv.put(FrequenceCapTable.DISPLAY_COUNT, t.getDisplayCount());
		cv.put(FrequenceCapTable.FROM, t.getFrom());
		cv.put(FrequenceCapTable.CLICK_COUNT, t.getClickCount());
		cv.put(FrequenceCapTable.FC_CLICK_COUNT, t.getFcClickCount());
		cv.put(FrequenceCapTable.FC_COUNT, t.getFcCount());
		cv.put(FrequenceCapTable.TC, t.getTc());
		// The value stays -1 if insert throws, and SQLiteDatabase.insert also returns -1 on a
		// conflict, such as a second row with the same campaignId and from1.
		long rowId =-1 ;
		try { 
			rowId= getWritableDatabase().insert(FrequenceCapTable.TABLE_NAME, null, cv);
		} catch (Exception e) {
		}
		return rowId;
	}

	@Override
	public long update(ContentValues cv, String selection,
			String[] selectionArgs) {
		long count = 0;
		try {
			count = getWritableDatabase().update(FrequenceCapTable.TABLE_NAME, cv,
					selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public long delete(String selection, String[] selectionArgs) {
		return getWritableDatabase().delete(FrequenceCapTable.TABLE_NAME,
				selection, selectionArgs);
	}
	
	/**
	 * 新读到frequencep点击想，但存在该点击数据，此时更新该字段数据
	 * 
	 * @param entity
	 */
	public void update(FrequenceCapEntity entity,String from) {
		 
		ContentValues cv = new ContentValues();
		cv.put(FrequenceCapTable.CAMPAIGN_ID, entity.getCampaignId());
		cv.put(FrequenceCapTable.DISPLAY_COUNT, entity.getDisplayCount());
		cv.put(FrequenceCapTable.FROM, entity.getFrom());
		cv.put(FrequenceCapTable.CLICK_COUNT, entity.getClickCount());
		cv.put(FrequenceCapTable.FC_CLICK_COUNT, entity.getFcClickCount());
		cv.put(FrequenceCapTable.FC_COUNT, entity.getFcCount());
		cv.put(FrequenceCapTable.TC, entity.getTc());
		
		// The campaign id is concatenated into the SQL and the source is bound as an argument, so
		// only a row matching both key columns changes. A null source becomes the text "null". The
		// returned row count is not used, so matching no row leaves the table unchanged.
		update(cv,FrequenceCapTable.CAMPAIGN_ID +"="+ entity.getCampaignId() +" AND "+
				FrequenceCapTable.FROM+"=?", new String[] { String.valueOf(from) });
		
	}
	
	
	
	/**
	 * Returns the first row for this ad's campaign id and source, or null when there is none.
	 */
	public FrequenceCapEntity query(ApkAdEntity entity,String from) {
		String selection = FrequenceCapTable.CAMPAIGN_ID + "="
				+ entity.getCampaignid()+" AND "+
				FrequenceCapTable.FROM+"=?";
		return query(selection, new String[] { String.valueOf(from) });
	}

	@Override
	public List<FrequenceCapEntity> query(String selection,
			String[] selectionArgs, String orderby) {
		Cursor c = getReadableDatabase().query(
				FrequenceCapTable.TABLE_NAME, null, selection, selectionArgs,
				null, null, orderby);
		return getFrequenceCapEntityFromCursor(c);
	}

	/**
	 * An empty cursor gives an empty list, because isAfterLast is already true after moveToFirst.
	 * A null cursor, or an exception while reading columns, gives null instead.
	 */
	public static List<FrequenceCapEntity> getFrequenceCapEntityFromCursor(
			Cursor c) {
		try {

			if (c != null) {
				List<FrequenceCapEntity> list = new ArrayList<FrequenceCapEntity>(c.getCount());
				c.moveToFirst();
				while (!c.isAfterLast()) {
					FrequenceCapEntity entity = new FrequenceCapEntity();
					entity.setFrom(c.getString(c
							.getColumnIndexOrThrow(FrequenceCapTable.FROM)));
					entity.setClickCount(c.getLong(c
							.getColumnIndexOrThrow(FrequenceCapTable.CLICK_COUNT)));
					entity.setFcClickCount(c.getLong(c
							.getColumnIndexOrThrow(FrequenceCapTable.FC_CLICK_COUNT)));
					entity.setFcCount(c.getLong(c
							.getColumnIndexOrThrow(FrequenceCapTable.FC_COUNT)));
					entity.setTc(c.getLong(c
							.getColumnIndexOrThrow(FrequenceCapTable.TC)));
					entity.setCampaignId(c.getLong(c
							.getColumnIndexOrThrow(FrequenceCapTable.CAMPAIGN_ID)));
					entity.setDisplayCount(c.getInt(c
							.getColumnIndexOrThrow(FrequenceCapTable.DISPLAY_COUNT)));
					
					list.add(entity);
					c.moveToNext();
				}
				c.close();
				return list;
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public List<FrequenceCapEntity> query(String selection,
			String[] selectionArgs, String orderby, int limit) {
		Cursor c = getReadableDatabase().query(
				FrequenceCapTable.TABLE_NAME, null, selection, selectionArgs,
				null, null, orderby, limit + "");
		return getFrequenceCapEntityFromCursor(c);
	}

	@Override
	public FrequenceCapEntity query(String selection, String[] selectionArgs) {
		List<FrequenceCapEntity> entityList = query(selection, selectionArgs,
				null);
		// A null or empty list both give null. Otherwise the first row is returned, in whatever
		// order the query produced.
		if (entityList != null && entityList.size() > 0)
			return entityList.get(0);
		return null;
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		// The single aggregate column is read by position with getInt(0), and the count stays 0 if
		// the cursor is null or has no row.
		String[] columns = new String[] { " count(*) " };
		Cursor c = getReadableDatabase().query(
				FrequenceCapTable.TABLE_NAME, columns, selection, selectionArgs,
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
	 * Removes every row whose from1 equals the source, across all campaigns, and returns how many
	 * were deleted.
	 */
	public long delete(FrequenceCapEntity entity,String from)
	{
		String selection = FrequenceCapTable.FROM+"=?";
		return delete(selection, new String[] { String.valueOf(from) });
	}

}
