/*
 * Holds the column names and creation SQL for the Download table. DownloadOperator reads and
 * writes rows by these names, so renaming a constant here changes the column it uses everywhere.
 */
package com.mobvista.sdk.framework.download;

import com.mobvista.sdk.framework.common.db.AppBaseColumns;

public class DownloadTable implements AppBaseColumns {
	
	public static final String TABLE_NAME = "Download";
	
	public static final String KEY = "key";
	public static final String RES_URL = "resUrl";
	public static final String FILE_PATH = "filePath";
	public static final String FILE_NAME = "fileName";
	public static final String MIME_TYPE = "mimeType";
	public static final String FILE_SIZE = "fileSize";
	public static final String HAVE_READ = "haveRead";	
	public static final String STATE = "state";
	public static final String CLASSID = "classid";
	public static final String IS_DELETE = "isDelete";

	/**
	 * These are free text columns. DownloadOperator writes version name into EXT4, version code
	 * into EXT10 and a numeric flag into EXT11, all as strings.
	 */
	public static final String EXT1 = "ext1";
	public static final String EXT2 = "ext2";
	public static final String EXT3 = "ext3";
	public static final String EXT4 = "ext4";
	public static final String EXT5 = "ext5";
	public static final String EXT6 = "ext6";
	public static final String EXT7 = "ext7";
	public static final String EXT8 = "ext8";
	public static final String EXT9 = "ext9";
	public static final String EXT10 = "ext10";
	public static final String EXT11 = "ext11";
	public static final String EXT12 = "ext12";
	public static final String EXT13 = "ext13";
	public static final String EXT14 = "ext14";
	public static final String EXT15 = "ext15";
	public static final String EXT16 = "ext16";
	
	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = "_id";
	/**
	 * IF NOT EXISTS makes re-running this a no-op on an existing table, so adding a column here
	 * does not alter a table that was already created. _id INTEGER PRIMARY KEY is the rowid, so
	 * inserts get it assigned. createAt and modifiedAt have no constants in this class.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+  " (_id INTEGER PRIMARY KEY,"
			+  KEY + " TEXT," 
			+  RES_URL + " TEXT," 
			+  FILE_PATH + " TEXT,"
			+  FILE_NAME + " TEXT," 
			+  FILE_SIZE + " INTEGER," 
			+  HAVE_READ + " INTEGER,"
			+  MIME_TYPE + " TEXT,"			
			+  STATE + " INTEGER," 
			+  CLASSID + " INTEGER," 
			+  IS_DELETE + " INTEGER," 
			+  EXT1 + " TEXT,"
			+  EXT2 + " TEXT,"
			+  EXT3 + " TEXT,"
			+  EXT4 + " TEXT,"
			+  EXT5 + " TEXT,"
			+  EXT6 + " TEXT,"
			+  EXT7 + " TEXT,"
			+  EXT8 + " TEXT,"
			+  EXT9 + " TEXT,"
			+  EXT10 + " TEXT,"
			+  EXT11 + " TEXT,"
			+  EXT12 + " TEXT,"
			+  EXT13 + " TEXT,"
			+  EXT14 + " TEXT,"
			+  EXT15 + " TEXT,"
			+  EXT16 + " TEXT,"	
			
			+  "createAt INTEGER," 
			+  "modifiedAt INTEGER"
			+  ");";
	
}
