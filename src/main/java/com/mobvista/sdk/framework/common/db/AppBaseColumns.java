/*
 * Adds the column names createAt and modifiedAt to the standard BaseColumns _ID and _COUNT.
 */
package com.mobvista.sdk.framework.common.db;

import android.provider.BaseColumns;

public interface AppBaseColumns extends BaseColumns {

	public static final String CREATE_AT = "createAt";

	public static final String MODIFIED_AT = "modifiedAt";

}
