/*
 * Names the FrequenceID columns and holds its CREATE statement. The campaign id is the rowid
 * alias, so each campaign id maps to at most one package name.
 */
package com.mobvista.sdk.db;

public class FrequenceIDTable {

	public static final String TABLE_NAME = "FrequenceID";

	public static final String CAMPAIGN_ID = "campaignId";
	public static final String PACKAGE_NAME = "packageName";
	public static String SQL_CREATE_TABLE_FREQUENCE_ID = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ("
			+ CAMPAIGN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ PACKAGE_NAME + " TEXT"
			+ ")";
	
}
