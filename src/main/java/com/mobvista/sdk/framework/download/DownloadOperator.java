/*
 * Stores DownloadFile records as rows of the Download table and reads them back, using SQLite
 * databases obtained from the DownloadDbHelper singleton. The generic insert, update, delete,
 * query and getCount methods take raw SQL selections, while the key-based and id-based helpers
 * build a "key = ?" or "_id = ?" selection and delegate to them. Every row read goes through
 * getDownloadFileFromCursor, which turns a cursor into DownloadFile objects and closes it. The
 * class-based helpers split rows by state 5 versus any other state, and by the isDelete flag,
 * where 0 means visible and 1 means removed from the lists.
 */
package com.mobvista.sdk.framework.download;

import static com.mobvista.sdk.framework.download.DownloadTable.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.download.DownloadFile;
import com.mobvista.sdk.framework.common.db.BaseDbOperator;

import java.util.ArrayList;
import java.util.List;

public class DownloadOperator extends BaseDbOperator<DownloadFile> {

	public DownloadOperator(Context context) {
		super(context);
	}

	/**
	 * Each call asks the helper singleton for a database; no handle is kept in this object.
	 */
	protected SQLiteDatabase getReadableDatabase() {
		return DownloadDbHelper.getInstance(getContext()).getReadableDatabase();
	}

	protected SQLiteDatabase getWritableDatabase() {
		return DownloadDbHelper.getInstance(getContext()).getWritableDatabase();
	}

	@Override
	public long insert(DownloadFile obj) {
		// Writes every column except _id, which SQLite assigns because it is the INTEGER PRIMARY
		// KEY. The result is the new row id, or -1 if SQLiteDatabase.insert fails. createAt and
		// modifiedAt are not set here.
		ContentValues cv = new ContentValues();
		cv.put(RES_URL, obj.getResUrl());
		cv.put(FILE_PATH, obj.getFilePath());
		cv.put(FILE_NAME, obj.getFileName());
		cv.put(FILE_SIZE, obj.getFileSize());
		
		cv.put(MIME_TYPE, obj.getMimeType());
		cv.put(HAVE_READ, obj.getHaveRead());
		cv.put(STATE, obj.getState());
		
		// KEY is written only on insert. Neither update(DownloadFile, ...) overload includes it,
		// so a row keeps the key it was first stored with.
		cv.put(KEY, obj.getKey());
		cv.put(CLASSID, obj.getClassId());
		cv.put(IS_DELETE,obj.isDelete());
		cv.put(EXT1, obj.getExt1());
		cv.put(EXT2, obj.getExt2());
		cv.put(EXT3, obj.getExt3());
		cv.put(EXT4, obj.getExt4());
		cv.put(EXT5, obj.getExt5());
		cv.put(EXT6, obj.getExt6());
		cv.put(EXT7, obj.getExt7());
		cv.put(EXT8, obj.getExt8());
		cv.put(EXT9, obj.getExt9());
		cv.put(EXT10, obj.getExt10());
		cv.put(EXT11, obj.getExt11());
		cv.put(EXT12, obj.getExt12());
		cv.put(EXT13, obj.getExt13());
		cv.put(EXT14, obj.getExt14());
		cv.put(EXT15, obj.getExt15());
		cv.put(EXT16, obj.getExt16());
	
		
		final SQLiteDatabase database = getWritableDatabase();		
		return database.insert(DownloadTable.TABLE_NAME, null, cv);
	}

	@Override
	public long update(ContentValues cv, String selection, String[] selectionArgs) {
		final SQLiteDatabase database = getWritableDatabase();		
		return database.update(DownloadTable.TABLE_NAME, cv, selection, selectionArgs);
	}

	@Override
	public long delete(String selection, String[] selectionArgs) {
		final SQLiteDatabase database = getWritableDatabase();		
		return database.delete(TABLE_NAME, selection, selectionArgs);
	}

	@Override
	public List<DownloadFile> query(String selection, String[] selectionArgs,
			String orderby) {
		final SQLiteDatabase database = getReadableDatabase();		
		// Null columns selects every column, which getDownloadFileFromCursor needs because it
		// looks up each column by name and throws if one is absent.
		Cursor c = database.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderby);
		return getDownloadFileFromCursor(c);
	}

	@Override
	public List<DownloadFile> query(String selection, String[] selectionArgs,
			String orderby, int limit) {
		final SQLiteDatabase database = getReadableDatabase();		
		// SQLite expects the LIMIT clause as text, so the limit is turned into a string, for
		// example 10 becomes "10".
		Cursor c = database.query(TABLE_NAME, null, selection, selectionArgs, null, null,
				 orderby, String.valueOf(limit));
		return getDownloadFileFromCursor(c);
	}

	@Override
	public DownloadFile query(String selection, String[] selectionArgs) {
		// Takes the first row of an unordered query. If several rows match, for example two rows
		// sharing a key, which one comes back is not fixed. Returns null when nothing matches.
		List<DownloadFile> list = query(selection, selectionArgs, null);
		if(list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		final SQLiteDatabase db = getReadableDatabase();				
		String[] columns = new String[]{ " count(*) "};
		int count = 0;
		// The single count(*) row holds the result. The method returns 0 when the cursor is null
		// or has no row.
		Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null,
				"_id");
		if(c != null) {
			if(c.moveToFirst()) {
				count = c.getInt(0);
			}
		    c.close();
		}
		return count;
	}
	
	/**
	 * Consumes the cursor and closes it, so callers must not use the cursor afterwards. A null
	 * cursor gives null, while an empty cursor gives an empty list: moveToFirst fails, isAfterLast
	 * is then true, and the loop body never runs.
	 */
	public static List<DownloadFile> getDownloadFileFromCursor(Cursor c) {
		if(c != null) {
			List<DownloadFile> list = new ArrayList<DownloadFile>(c.getCount());
			c.moveToFirst();
			while(!c.isAfterLast()) {
				DownloadFile obj = new DownloadFile();
				obj.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
				obj.setResUrl(c.getString(c.getColumnIndexOrThrow(RES_URL)));
				obj.setFilePath(c.getString(c.getColumnIndexOrThrow(FILE_PATH)));
				obj.setFileName(c.getString(c.getColumnIndexOrThrow(FILE_NAME)));
				obj.setFileSize(c.getLong(c.getColumnIndexOrThrow(FILE_SIZE)));
				obj.setHaveRead(c.getLong(c.getColumnIndexOrThrow(HAVE_READ)));
				obj.setMimeType(c.getString(c.getColumnIndexOrThrow(MIME_TYPE)));
				obj.setState(c.getInt(c.getColumnIndexOrThrow(STATE)));
				obj.setKey(c.getString(c.getColumnIndexOrThrow(KEY)));
				obj.setClassId(c.getInt(c.getColumnIndexOrThrow(CLASSID)));
				obj.setDelete(c.getInt(c.getColumnIndexOrThrow(IS_DELETE)));
				obj.setExt1(c.getString(c.getColumnIndexOrThrow(EXT1)));
				obj.setExt2(c.getString(c.getColumnIndexOrThrow(EXT2)));
				obj.setExt3(c.getString(c.getColumnIndexOrThrow(EXT3)));
				obj.setExt4(c.getString(c.getColumnIndexOrThrow(EXT4)));
				obj.setExt5(c.getString(c.getColumnIndexOrThrow(EXT5)));
				obj.setExt6(c.getString(c.getColumnIndexOrThrow(EXT6)));
				obj.setExt7(c.getString(c.getColumnIndexOrThrow(EXT7)));
				obj.setExt8(c.getString(c.getColumnIndexOrThrow(EXT8)));
				obj.setExt9(c.getString(c.getColumnIndexOrThrow(EXT9)));
				obj.setExt10(c.getString(c.getColumnIndexOrThrow(EXT10)));
				obj.setExt11(c.getString(c.getColumnIndexOrThrow(EXT11)));
				obj.setExt12(c.getString(c.getColumnIndexOrThrow(EXT12)));
				obj.setExt13(c.getString(c.getColumnIndexOrThrow(EXT13)));
				obj.setExt14(c.getString(c.getColumnIndexOrThrow(EXT14)));
				obj.setExt15(c.getString(c.getColumnIndexOrThrow(EXT15)));
				obj.setExt16(c.getString(c.getColumnIndexOrThrow(EXT16)));				
				
				list.add(obj);
				c.moveToNext();
			}
			
			c.close();
			return list;
		}
		return null;
	}
	
	
	/**
	 * Overwrites every stored column except _id and key on all rows whose key matches, and returns
	 * how many rows changed. If none match, the result is 0 and nothing is inserted.
	 */
	public long update(DownloadFile obj, String key) {
		String selection = KEY +" = ? ";
		String[] selectionArgs = new String[]{ key};
		
		ContentValues cv = new ContentValues();
		cv.put(RES_URL, obj.getResUrl());
		cv.put(FILE_PATH, obj.getFilePath());
		cv.put(FILE_NAME, obj.getFileName());
		cv.put(FILE_SIZE, obj.getFileSize());
		
		cv.put(MIME_TYPE, obj.getMimeType());
		cv.put(HAVE_READ, obj.getHaveRead());
		cv.put(STATE, obj.getState());
		
		cv.put(CLASSID, obj.getClassId());
		cv.put(IS_DELETE, obj.isDelete());
		cv.put(EXT1, obj.getExt1());
		cv.put(EXT2, obj.getExt2());
		cv.put(EXT3, obj.getExt3());
		cv.put(EXT4, obj.getExt4());
		cv.put(EXT5, obj.getExt5());
		cv.put(EXT6, obj.getExt6());
		cv.put(EXT7, obj.getExt7());
		cv.put(EXT8, obj.getExt8());
		cv.put(EXT9, obj.getExt9());
		cv.put(EXT10, obj.getExt10());
		cv.put(EXT11, obj.getExt11());
		cv.put(EXT12, obj.getExt12());
		cv.put(EXT13, obj.getExt13());
		cv.put(EXT14, obj.getExt14());
		cv.put(EXT15, obj.getExt15());
		cv.put(EXT16, obj.getExt16());
		
		return update(cv, selection, selectionArgs);
	}
	
	/**
	 * Same column set as the key-based overload, but matched on the primary key, so at most one
	 * row changes.
	 */
	public long update(DownloadFile obj, long id) {
		String selection = "_id = ? ";
		String[] selectionArgs = new String[]{ String.valueOf(id)};
		
		ContentValues cv = new ContentValues();
		cv.put(RES_URL, obj.getResUrl());
		cv.put(FILE_PATH, obj.getFilePath());
		cv.put(FILE_NAME, obj.getFileName());
		cv.put(FILE_SIZE, obj.getFileSize());
		
		cv.put(MIME_TYPE, obj.getMimeType());
		cv.put(HAVE_READ, obj.getHaveRead());
		cv.put(STATE, obj.getState());
		
		cv.put(CLASSID, obj.getClassId());
		cv.put(IS_DELETE, obj.isDelete());
		cv.put(EXT1, obj.getExt1());
		cv.put(EXT2, obj.getExt2());
		cv.put(EXT3, obj.getExt3());
		cv.put(EXT4, obj.getExt4());
		cv.put(EXT5, obj.getExt5());
		cv.put(EXT6, obj.getExt6());
		cv.put(EXT7, obj.getExt7());
		cv.put(EXT8, obj.getExt8());
		cv.put(EXT9, obj.getExt9());
		cv.put(EXT10, obj.getExt10());
		cv.put(EXT11, obj.getExt11());
		cv.put(EXT12, obj.getExt12());
		cv.put(EXT13, obj.getExt13());
		cv.put(EXT14, obj.getExt14());
		cv.put(EXT15, obj.getExt15());
		cv.put(EXT16, obj.getExt16());
		
		return update(cv, selection, selectionArgs);
	}	
	
	/**
	 * Removes every row with this key, not just the first, and returns the count.
	 */
	public long delete(String key) {
		String selection = KEY +" = ? ";
		String[] selectionArgs = new String[]{ key};
		return delete(selection, selectionArgs);
	}
	
	public long delete(long id) {
		String selection = "_id = ? ";
		String[] selectionArgs = new String[]{ String.valueOf(id)};
		return delete(selection, selectionArgs);
	}
	
	/**
	 * Overload resolution matters here: query(5) with an int argument picks query(long), not this
	 * String version.
	 */
	public DownloadFile query(String key) {
		String selection = KEY +" = ? ";
		String[] selectionArgs = new String[]{ key};
		
		return query(selection, selectionArgs);
	}
	
	public DownloadFile query(long id) {
		String selection = "_id = ? ";
		String[] selectionArgs = new String[]{ String.valueOf(id)};
		
		return query(selection, selectionArgs);
	}
	
	// state 5 marks a finished download
	public List<DownloadFile> getDownloadingFiles(int classId) {
		// classId is concatenated, not bound. For classId 3 this reads "state != 5 AND classid = 3
		// AND isDelete = 0". In SQL, a row whose state is NULL fails "!= 5" and is not returned.
		String selection = STATE + " != 5 AND "
				+ CLASSID + " = " + classId + " AND " + IS_DELETE + " = 0";
		return query(selection, null, null);
	}
	
	public int getDownloadingCount(int classId) {
		
		// Uses the same filter as getDownloadingFiles, so the count equals that list's size.
		String selection = STATE + " != 5 AND "
				+ CLASSID + " = " + classId + " AND " + IS_DELETE + " = 0";		
		return getCount(selection, null);
	}
	
	public List<DownloadFile> getDownloadedFiles(int classId) {
		// The bound values are text, but the INTEGER affinity of state, classid and isDelete makes
		// "5" compare equal to a stored 5.
		String selection = STATE + " = ? AND " + CLASSID +" = ? AND " + IS_DELETE +" = ? ";
		String[] selectionArgs = new String[]{ 
				String.valueOf(5),
				String.valueOf(classId),
				String.valueOf(0)};
		return query(selection, selectionArgs, null);
	}
	
	public int getDownloadedCount(int classId) {
		String selection = STATE + " = ? AND " + CLASSID +" = ? AND " + IS_DELETE +" = ? ";
		String[] selectionArgs = new String[]{ 
				String.valueOf(5),
				String.valueOf(classId),
				String.valueOf(0)};
		return getCount(selection, selectionArgs);
	}	

	/**
	 * This is a soft delete: finished rows of the class get isDelete = 1 but stay in the table.
	 * getDownloadedFiles then skips them, while deleteAllDownloadedFile still removes them.
	 * Returns the rows changed.
	 */
	public long setAllHasDownloadedFileRemove(int classid) {
		String selection = STATE + " = ? AND " + CLASSID + " = ? ";
		String[] selectionArgs = new String[]{
				String.valueOf(5),
				String.valueOf(classid)};
		
		ContentValues cv = new ContentValues();
		cv.put(IS_DELETE, 1);	
		
		return update(cv, selection, selectionArgs);
	}
	
	/**
	 * Only marks a row whose state is 5. For an unfinished row with this key, nothing changes and
	 * 0 is returned.
	 */
	public long setHasDownloadedFileRemove(String key) {
		String selection = STATE + " = ? AND " + KEY + " = ? ";
		String[] selectionArgs = new String[]{
				String.valueOf(5),
				key};
		
		ContentValues cv = new ContentValues();
		cv.put(IS_DELETE, 1);	
		
		return update(cv, selection, selectionArgs);
	}	
	
		

	/**
	 * Removes finished rows of the class whatever their isDelete value, including rows already
	 * soft-deleted.
	 */
	public long deleteAllDownloadedFile(int classid) {
		String selection = STATE + " = ? AND " + CLASSID + " = ? ";
		String[] selectionArgs = new String[]{
				String.valueOf(5),
				String.valueOf(classid)};  
		
		return delete(selection, selectionArgs);
	}
	
	/**
	 * Matches rows whose key equals the package name. It stores the version code as text in EXT10
	 * (versionCode 12 becomes "12") and the version name in EXT4. The changed-row count is
	 * discarded.
	 */
	public void updatePackageInfo( String pkgName, int versionCode, String versionName ) {
		String selection = KEY + " = ? ";
		String[] selectionArgs = new String[]{pkgName};
		
		ContentValues cv = new ContentValues();
		cv.put(EXT10, String.valueOf(versionCode));	
		cv.put(EXT4, versionName);
		update(cv, selection, selectionArgs);
	}
	
	public void setHasSendDownloadFaileStatics(String key, int hSend) {
		String selection = KEY + " = ? ";
		String[] selectionArgs = new String[]{key};
		
		ContentValues cv = new ContentValues();
		// hSend is stored as decimal text in EXT11, so 1 is saved as "1".
		cv.put(EXT11, String.valueOf(hSend));	
		update(cv, selection, selectionArgs);
	}
	
	/**
	 * Replaces only the path, name and mime type of one row chosen by _id. Other columns keep
	 * their values.
	 */
	public long updateDownloadFile(long id, String sdPath, String filename, String extent_name) {
		String selection = "_id = ? ";
		String[] selectionArgs = new String[]{ String.valueOf(id)};
		
		ContentValues cv = new ContentValues();
		cv.put(FILE_PATH, sdPath);
		cv.put(FILE_NAME, filename);
		cv.put(MIME_TYPE, extent_name);
		return update(cv, selection, selectionArgs);
	}
}
