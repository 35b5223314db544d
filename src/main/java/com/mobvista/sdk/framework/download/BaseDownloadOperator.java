/*
 * Maps DownloadFile objects to rows of the Download SQLite table and back, and offers insert,
 * update, delete, query and count operations on that table. Only the generic overrides touch the
 * database; the convenience overloads build a where clause over key, _id, state, classid or
 * isDelete and delegate to them. Every read goes through getDownloadFileFromCursor, which turns
 * each row into a new DownloadFile and closes the cursor. Rows are grouped by classid, by whether
 * state equals 5, and by the isDelete flag, which marks downloaded entries as removed while
 * keeping the row.
 */
package com.mobvista.sdk.framework.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.download.DownloadFile;
import com.mobvista.sdk.framework.common.db.BaseDbOperator;

import java.util.ArrayList;
import java.util.List;

public class BaseDownloadOperator extends BaseDbOperator<DownloadFile> {

	public BaseDownloadOperator(Context context) {
		super(context);
	}

	/**
	 * Each call asks DownloadDbHelper for the database afresh, so no database handle is kept in
	 * this operator.
	 */
	protected SQLiteDatabase getReadableDatabase() {
		return DownloadDbHelper.getInstance(getContext()).getReadableDatabase();
	}

	protected SQLiteDatabase getWritableDatabase() {
		return DownloadDbHelper.getInstance(getContext()).getWritableDatabase();
	}

	@Override
	public long insert(DownloadFile file) {
		// The column names here must match the ones read back in getDownloadFileFromCursor, or a
		// saved value will not come back on query; _id is left out so SQLite assigns it.
		ContentValues cv = new ContentValues();
		cv.put("resUrl", file.getResUrl());
		cv.put("filePath", file.getFilePath());
		cv.put("fileName", file.getFileName());
		cv.put("fileSize", file.getFileSize());
		cv.put("mimeType", file.getMimeType());
		cv.put("haveRead", file.getHaveRead());
		cv.put("state", file.getState());
		cv.put("key", file.getKey());
		cv.put("classid", file.getClassId());
		cv.put("isDelete", file.isDelete());
		cv.put("ext1", file.getExt1());
		cv.put("ext2", file.getExt2());
		cv.put("ext3", file.getExt3());
		cv.put("ext4", file.getExt4());
		cv.put("ext5", file.getExt5());
		cv.put("ext6", file.getExt6());
		cv.put("ext7", file.getExt7());
		cv.put("ext8", file.getExt8());
		cv.put("ext9", file.getExt9());
		cv.put("ext10", file.getExt10());
		cv.put("ext11", file.getExt11());
		cv.put("ext12", file.getExt12());
		cv.put("ext13", file.getExt13());
		cv.put("ext14", file.getExt14());
		cv.put("ext15", file.getExt15());
		cv.put("ext16", file.getExt16());
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return getWritableDatabase().insert("Download", null, cv);
	}

	@Override
	public long update(ContentValues cv, String selection, String[] selectionArgs) {
		// Returns the number of rows changed, so 0 means no row matched the selection.
		return getWritableDatabase().update("Download", cv, selection, selectionArgs);
	}

	@Override
	public long delete(String selection, String[] selectionArgs) {
		return getWritableDatabase().delete("Download", selection, selectionArgs);
	}

	@Override
	public List<DownloadFile> query(String selection, String[] selectionArgs, String orderby) {
		// Passing null as the column list selects all columns, which the cursor mapper needs
		// because it looks up every column by name.
		Cursor c = getReadableDatabase().query(
				"Download", null, selection, selectionArgs, null, null, orderby);
		return getDownloadFileFromCursor(c);
	}

	@Override
	public List<DownloadFile> query(String selection, String[] selectionArgs, String orderby, int limit) {
		// The limit is sent as text, so a limit of 1 becomes the string "1" in the SQL LIMIT
		// clause.
		Cursor c = getReadableDatabase().query("Download", null,
				selection, selectionArgs, null, null, orderby, String.valueOf(limit));
		return getDownloadFileFromCursor(c);
	}

	@Override
	public DownloadFile query(String selection, String[] selectionArgs) {
		// No order is given, so when several rows match, which one comes first is up to SQLite;
		// the result is null both for no match and for a null cursor.
		List<DownloadFile> files = query(selection, selectionArgs, null);
		return (files != null && files.size() > 0) ? files.get(0) : null;
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		int count = 0;
		// The aggregate returns a single row whose first column is the number of matching rows,
		// for example 3 when three rows pass the selection.
		String[] columns = new String[]{" count(*) "};
		String groupby = "_id";
		// The "_id" string sits in the orderBy position of this query call, not the groupBy
		// position.
		Cursor c = getReadableDatabase().query("Download", columns,
				selection, selectionArgs, null, null, groupby);
		// A null cursor, or one with no first row, leaves count at 0.
		if (c != null) {
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
			c.close();
		}
		return count;
	}

	/**
	 * 从查询数据库得到的Cursor对象中读取DownLoad File
	 */
	public static List<DownloadFile> getDownloadFileFromCursor (Cursor c) {
		// A null cursor yields null rather than an empty list, so callers of the query methods
		// must check for both.
		if (c != null) {
			List<DownloadFile> list = new ArrayList<DownloadFile>(c.getCount());
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and an empty list is returned.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				DownloadFile file = new DownloadFile();
				// getColumnIndexOrThrow throws IllegalArgumentException if the table lacks any of
				// these columns.
				file.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
				file.setResUrl(c.getString(c.getColumnIndexOrThrow("resUrl")));
				file.setFilePath(c.getString(c.getColumnIndexOrThrow("filePath")));
				file.setFileName(c.getString(c.getColumnIndexOrThrow("fileName")));
				file.setFileSize(c.getLong(c.getColumnIndexOrThrow("fileSize")));
				file.setHaveRead(c.getLong(c.getColumnIndexOrThrow("haveRead")));
				file.setMimeType(c.getString(c.getColumnIndexOrThrow("mimeType")));
				file.setState(c.getInt(c.getColumnIndexOrThrow("state")));
				file.setKey(c.getString(c.getColumnIndexOrThrow("key")));
				file.setClassId(c.getInt(c.getColumnIndexOrThrow("classid")));
				file.setDelete(c.getInt(c.getColumnIndexOrThrow("isDelete")));
				file.setExt1(c.getString(c.getColumnIndexOrThrow("ext1")));
				file.setExt2(c.getString(c.getColumnIndexOrThrow("ext2")));
				file.setExt3(c.getString(c.getColumnIndexOrThrow("ext3")));
				file.setExt4(c.getString(c.getColumnIndexOrThrow("ext4")));
				file.setExt5(c.getString(c.getColumnIndexOrThrow("ext5")));
				file.setExt6(c.getString(c.getColumnIndexOrThrow("ext6")));
				file.setExt7(c.getString(c.getColumnIndexOrThrow("ext7")));
				file.setExt8(c.getString(c.getColumnIndexOrThrow("ext8")));
				file.setExt9(c.getString(c.getColumnIndexOrThrow("ext9")));
				file.setExt10(c.getString(c.getColumnIndexOrThrow("ext10")));
				file.setExt11(c.getString(c.getColumnIndexOrThrow("ext11")));
				file.setExt12(c.getString(c.getColumnIndexOrThrow("ext12")));
				file.setExt13(c.getString(c.getColumnIndexOrThrow("ext13")));
				file.setExt14(c.getString(c.getColumnIndexOrThrow("ext14")));
				file.setExt15(c.getString(c.getColumnIndexOrThrow("ext15")));
				file.setExt16(c.getString(c.getColumnIndexOrThrow("ext16")));
				list.add(file);
				c.moveToNext();
			}
			// The cursor is closed here, so callers must not use it after passing it in.
			c.close();
			return list;
		}
		return null;
	}

	/**
	 * Matches rows by the key column, not by resUrl; key itself is not written, so the row keeps
	 * its key and can still be found with the same argument afterwards.
	 */
	public long update(DownloadFile file, String downloadUrl) {
		String where = "key = ? ";
		String[] whereArray = new String[]{downloadUrl};
		// Writes every other column, so a null field in file overwrites the stored value with
		// null.
		ContentValues cv = new ContentValues();
		cv.put("resUrl", file.getResUrl());
		cv.put("filePath", file.getFilePath());
		cv.put("fileName", file.getFileName());
		cv.put("fileSize", file.getFileSize());
		cv.put("mimeType", file.getMimeType());
		cv.put("haveRead", file.getHaveRead());
		cv.put("state", file.getState());
		cv.put("classid", file.getClassId());
		cv.put("isDelete", file.isDelete());
		cv.put("ext1", file.getExt1());
		cv.put("ext2", file.getExt2());
		cv.put("ext3", file.getExt3());
		cv.put("ext4", file.getExt4());
		cv.put("ext5", file.getExt5());
		cv.put("ext6", file.getExt6());
		cv.put("ext7", file.getExt7());
		cv.put("ext8", file.getExt8());
		cv.put("ext9", file.getExt9());
		cv.put("ext10", file.getExt10());
		cv.put("ext11", file.getExt11());
		cv.put("ext12", file.getExt12());
		cv.put("ext13", file.getExt13());
		cv.put("ext14", file.getExt14());
		cv.put("ext15", file.getExt15());
		cv.put("ext16", file.getExt16());
		return update(cv, where, whereArray);
	}

	/**
	 * Same column set as the key-based update, but the row is chosen by its _id.
	 */
	public long update(DownloadFile file, long id) {
		String where = "_id = ? ";
		String[] whereArray = new String[]{String.valueOf(id)};
		ContentValues cv = new ContentValues();
		cv.put("resUrl", file.getResUrl());
		cv.put("filePath", file.getFilePath());
		cv.put("fileName", file.getFileName());
		cv.put("fileSize", file.getFileSize());
		cv.put("mimeType", file.getMimeType());
		cv.put("haveRead", file.getHaveRead());
		cv.put("state", file.getState());
		cv.put("classid", file.getClassId());
		cv.put("isDelete", file.isDelete());
		cv.put("ext1", file.getExt1());
		cv.put("ext2", file.getExt2());
		cv.put("ext3", file.getExt3());
		cv.put("ext4", file.getExt4());
		cv.put("ext5", file.getExt5());
		cv.put("ext6", file.getExt6());
		cv.put("ext7", file.getExt7());
		cv.put("ext8", file.getExt8());
		cv.put("ext9", file.getExt9());
		cv.put("ext10", file.getExt10());
		cv.put("ext11", file.getExt11());
		cv.put("ext12", file.getExt12());
		cv.put("ext13", file.getExt13());
		cv.put("ext14", file.getExt14());
		cv.put("ext15", file.getExt15());
		cv.put("ext16", file.getExt16());
		return update(cv, where, whereArray);
	}

	/**
	 * Removes the row entirely, unlike setHasDownloadedFileRemove, which only sets the isDelete
	 * flag.
	 */
	public long delete(String downloadUrl) {
		String where = "key = ? ";
		String[] whereArray = new String[]{downloadUrl};
		return delete(where, whereArray);
	}

	public long delete(long id) {
		String where = "_id = ? ";
		String[] whereArray = new String[]{String.valueOf(id)};
		return delete(where, whereArray);
	}

	/**
	 * Looks up by key and returns the first match, or null when nothing matches.
	 */
	public DownloadFile query(String downloadUrl) {
		String where = "key = ? ";
		String[] whereArray = new String[]{downloadUrl};
		return query(where, whereArray);
	}
	
	public DownloadFile query(long id) {
		String where = "_id = ? ";
		String[] whereArray = new String[]{String.valueOf(id)};
		return query(where, whereArray);
	}

	/**
	 * 得到正在下载的文件列表
	 */
	public List<DownloadFile> getDownloadingFiles(int classId) {
		// classId is written straight into the SQL text, so selectionArgs is null; rows whose
		// state is not 5 and whose isDelete is 0 count as in progress.
		String where = "state != 5 AND classid = " + classId + " AND isDelete = 0";
		return query(where,null, null);
	}
	
	/**
	 * 获取当前正在下载的文件数量
	 */
	public int getDownloadingCount(int classId) {
		// Same filter as getDownloadingFiles, so the count equals the size of that list for the
		// same classId.
		String where = "state != 5 AND classid = " + classId + " AND isDelete = 0";
		return getCount(where,null);
	}

	/**
	 * 得到当前下载成功的文件列表
	 */
	public List<DownloadFile> getDownloadedFiles(int classId) {
		// The inverse of the in-progress filter: only state 5 rows that are not flagged as
		// deleted, passed as bound arguments.
		String where = "state = ? AND classid = ? AND isDelete = ? ";
		String[] whereArray = new String[]{ String.valueOf(5), String.valueOf(classId),
		String.valueOf(0)};
		return query(where,whereArray, null);
	}
	
	/**
	 * 得到当前下载成功的文件数量(未被删除的)
	 */
	public int getDownloadedCount(int classId) {
		String where = "state = ? AND classid = ? AND isDelete = ? ";
		String[] whereArray = new String[]{ String.valueOf(5), String.valueOf(classId),
		String.valueOf(0)};
		return getCount(where,whereArray);
	}

	/**
	 * 设置当前下载成功的所有文件被删除过
	 */
	public long setAllHasDownloadedFileRemove(int classId) {
		// Flags every state 5 row of the class, including rows already flagged; rows in other
		// states keep their isDelete value.
		String where = "state = ? AND classid = ? ";
		String[] whereArray = new String[]{ String.valueOf(5), String.valueOf(classId)};
		ContentValues cv = new ContentValues();
		cv.put("isDelete", 1);
		return update(cv, where, whereArray);
	}
	
	/**
	 * 当前下载成功的文件在本地已经被删除
	 */
	public long setHasDownloadedFileRemove(String downUrl) {
		// A row whose state is not 5 is left unchanged even if its key matches, and the return
		// value is then 0.
		String where = "state = ? AND key = ? ";
		String[] whereArray = new String[]{ String.valueOf(5), downUrl};
		ContentValues cv = new ContentValues();
		cv.put("isDelete", 1);
		return update(cv, where, whereArray);
	}

	/**
	 * 对应的文件类型下已经下载成功的文件列表删除
	 */
	public long deleteAllDownloadedFile(int classId) {
		// Unlike setAllHasDownloadedFileRemove, this removes the rows, whatever their isDelete
		// value.
		String where = "state = ? AND classid = ? ";
		String[] whereArray = new String[]{ String.valueOf(5), String.valueOf(classId)};
		return delete(where, whereArray);
	}
}
