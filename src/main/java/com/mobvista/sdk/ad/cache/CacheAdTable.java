/*
 * Names the CacheAd table and its columns and holds its create statement; the primary key on
 * adType and adFrom allows one row per ad type and source, so a second insert for the same pair
 * fails.
 */
package com.mobvista.sdk.ad.cache;

public class CacheAdTable {
	public final static String TABLE_NAME = "CacheAd";
	public final static String DISPLAY_COUNT = "displayCount";
	public final static String AD_TYPE = "adType";
	public final static String TC = "tc";
	public final static String CONTENT = "content";
	public final static String RESOUCE_CACHE = "resourceCache";
	public final static String FROM = "adFrom";

	public static String SQL_CREATE_TABLE_CACHE_AD = 
		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " " +
		"(" + 
		TC + " INTEGER,"+
		DISPLAY_COUNT + " INTEGER,"+
		RESOUCE_CACHE + " TEXT,"+
		CONTENT + " TEXT," +
		AD_TYPE + " TEXT,"+
        FROM  + " TEXT,"+
	    "PRIMARY KEY("+AD_TYPE+","+FROM+")"+
		")";
}
