/*
 * Every write returns its failure value: -1 from insertFile, and false from the updates and
 * deletes. Every read returns nothing: null for a single id, a new empty list for a query, and 0
 * for a count. Callers can use it with no storage and still iterate query results without a null
 * check.
 */
package com.mobvista.sdk.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An IOperator that keeps no records: nothing is stored, changed or found. Subclasses override
 * the calls they back with real storage.
 */
public class DefaultOperator implements IOperator {

	public DefaultOperator() {
	}

	@Override
	public long insertFile(DownloadFile file) {
		return -1;
	}

	@Override
	public boolean updateFile(DownloadFile file) {
		return false;
	}

	@Override
	public boolean updateFile(HashMap<String, Object> updateFileds, String selection, String[] selectionArgs) {
		return false;
	}

	@Override
	public boolean deleteFile(long id) {
		return false;
	}

	@Override
	public boolean deleteFile(String key) {
		return false;
	}

	@Override
	public DownloadFile queryFile(long id) {
		return null;
	}

	@Override
	public List<DownloadFile> queryFile(String selection, String[] selectionArgs) {
		// Passes a null order to the three-argument query, so a subclass that overrides only that
		// one also serves this one.
		return queryFile(selection, selectionArgs, null);
	}

	@Override
	public List<DownloadFile> queryFile(String selection, String[] selectionArgs, String orderby) {
		// A new list on each call, so a caller that adds to it does not change what later calls
		// return.
		return new ArrayList<DownloadFile>();
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		return 0;
	}
}
