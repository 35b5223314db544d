/*
 * Declares the data operations a subclass must supply for rows of type T. Delete, insert and
 * update return a long, and getCount returns matching rows for a selection. The list queries take
 * selection, arguments and sort order, with one overload also capping results by limit. The
 * two-argument query returns a single T. The Context passed at construction is kept for
 * subclasses.
 */
package com.mobvista.sdk.framework.common.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public abstract class BaseDbOperator<T> {

	protected Context mContext;

	public BaseDbOperator(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public abstract long delete(final String whereClause,
			final String[] whereArgs);

	public abstract long insert(final T task);

	public abstract long update(final ContentValues values,
			final String whereClause, final String[] whereArgs);

	public abstract List<T> query(final String selection,
			final String[] selectionArgs, final String sortOrder);

	public abstract List<T> query(final String selection,
			final String[] selectionArgs, final String sortOrder, int limit);

	public abstract int getCount(final String selection,
			final String[] selectionArgs);

	public abstract T query(final String selection, final String[] selectionArgs);
}
