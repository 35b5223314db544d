/*
 * Names the FrequenceCap columns and holds the CREATE statement that AdnDBHelper runs and
 * FrequenceCapOperator's SQL relies on.
 */
package com.mobvista.sdk.db;

public class FrequenceCapTable {

	public static final String TABLE_NAME = "FrequenceCap";

	public static final String CAMPAIGN_ID = "campaignId";
	public static final String FC_COUNT = "fcCount";
	public static final String FC_CLICK_COUNT = "fcClickCount";
	public static final String TC = "tc";
	public static final String DISPLAY_COUNT = "displayCount";
	/**
	 * The source column is named from1 because FROM is an SQL keyword.
	 */
	public static final String FROM = "from1";
	public static final String CLICK_COUNT = "clickCount";
	// 按campaignId，from联合主键
	public static String SQL_CREATE_TABLE_FREQUENCE_CAP = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ("
			+ CAMPAIGN_ID + " INTEGER,"
			+ FC_COUNT + " INTEGER,"
			+ FC_CLICK_COUNT + " INTEGER,"
			+ TC + " INTEGER,"
			+ DISPLAY_COUNT + " INTEGER,"
			+ FROM + " TEXT,"
			+ CLICK_COUNT + " INTEGER,"
			+ "PRIMARY KEY("+CAMPAIGN_ID+","+FROM+")"
			+ ")";
	
}
