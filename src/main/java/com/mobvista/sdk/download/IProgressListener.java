/*
 * Receives each status of a download; for a failing download, onError always follows an
 * onProgressChanged call with the same code.
 */
package com.mobvista.sdk.download;

/**
 * Told about a download as it goes. Calls come on the download's worker thread. status is the
 * code also kept as the record's state: 1 prepare, 2 downloading, 3 stopped, 5 finished, and on
 * failure the error code (4, 6, 10-15), which onError receives as well.
 */
public interface IProgressListener {

	public void onProgressChanged(DownloadFile download, int status);

	public void onError(DownloadFile download, int errorCode);
}
