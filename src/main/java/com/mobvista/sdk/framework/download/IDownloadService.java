/*
 * Declares the download service contract. Tasks are identified by a string key and can sit in a
 * waiting queue or a downloading set. Progress is reported to per-call and global
 * IProgressListener instances. The download overloads range from a URL and save path up to file
 * name, size, md5 and class id, each returning a boolean. Callers can also look up a stored
 * DownloadFile, stop or cancel a task, and read progress or the number of running tasks.
 */
package com.mobvista.sdk.framework.download;

import com.mobvista.sdk.download.DownloadFile;
import com.mobvista.sdk.download.IProgressListener;
import com.mobvista.sdk.download.manager.ParamsWrapper;

public interface IDownloadService {

	public boolean isInWaittingQueue(String key);
	
	public void removeFromWaittingQueue(String key);
	
	public boolean addToWaittingQueue(ParamsWrapper params, IProgressListener l);
	
	public boolean isDownloading(String key);
	
	public void removeFromDownloadingSet(String key);
	
	public void addListener(IProgressListener listener);
	
	public int getProgress(String key);
	
	public boolean download(String url, String savePath, IProgressListener l);
	
	public boolean download(String url, String savePath, int classId, IProgressListener l);

    public boolean download(final ParamsWrapper bundle, final IProgressListener l);

    public boolean download(String url, String savePath, String fileName, int classid, final IProgressListener l);
    
    public boolean download(String url, String savePath, String fileName, long totalSize, int classid, final IProgressListener l);
    
    /**
     * md5 comes before fileName and both are Strings, so swapping them still compiles but passes
     * the wrong values.
     */
    public boolean download(String url, String savePath, String md5, String fileName, long totalSize, int classid, final IProgressListener l);

    public void removeListener(IProgressListener listener);
    
    public DownloadFile getDownloadFile(String key);
	
	public void stopDownload(String key);
	
	void cancelDownload(DownloadFile download, boolean deleteFile);

	/**
	 * @return the count of downloading task.
	 */
    public int getDownloadingCount();
    
    /**
     * Set global listener
     */
    public void setGolbalListener(IProgressListener l);    
    
    /**
     * Get global listener
     */
    public IProgressListener getGolbalListener();

}
