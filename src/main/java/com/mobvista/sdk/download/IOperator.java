/*
 * Stores DownloadFile records for BaseDownloadService, which finds a record with the selection
 * "key = ?", inserts one when none is found and otherwise overwrites it by key, and removes it
 * with deleteFile(key) when a download is cancelled.
 */
package com.mobvista.sdk.download;

import java.util.HashMap;
import java.util.List;

/**
 * Keeps the download records. The service writes a record by its key; selections name the
 * record's columns (key, resUrl, filePath, state, ...).
 */
public interface IOperator {

	/**
	 * @return the new record's id, or -1 when nothing was stored
	 */
	public long insertFile(DownloadFile file);

	/**
	 * Overwrites the record that has the file's key.
	 */
	public boolean updateFile(DownloadFile file);

	public boolean updateFile(HashMap<String, Object> updateFileds, String selection, String[] selectionArgs);

	public boolean deleteFile(long id);

	public boolean deleteFile(String key);

	public DownloadFile queryFile(long id);

	public List<DownloadFile> queryFile(String selection, String[] selectionArgs);

	public List<DownloadFile> queryFile(String selection, String[] selectionArgs, String orderby);

	public int getCount(String selection, String[] selectionArgs);
}
