/*
 * Runs queued downloads with a cap on how many go at once. addToWaittingQueue appends a task, and
 * startWaitting moves tasks from the head of the queue into mDownloadingSet and starts their
 * threads until the config's limit is reached. Each worker saves its record, fetches the url into
 * the save path, stores the final state and calls onTaskEnd, which frees its slot and starts the
 * next waiting task. The queue and the running set are guarded by the service's own monitor, while
 * listeners are told outside it on the worker thread. For a running task, stop and cancel only
 * raise flags that the worker checks between reads.
 */
package com.mobvista.sdk.framework.download;

import android.content.Context;

import com.mobvista.sdk.download.DownloadFile;
import com.mobvista.sdk.download.IConfig;
import com.mobvista.sdk.download.IOperator;
import com.mobvista.sdk.download.IProgressListener;
import com.mobvista.sdk.download.manager.ParamsWrapper;
import com.mobvista.sdk.framework.common.service.BaseService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs downloads: a waiting queue, the downloads under way (each on its own worker thread, as
 * many at once as the config allows) and the listeners. A worker fetches the url over
 * HttpURLConnection into the save path, keeps the record through the operator and reports its
 * status. Subclasses supply the operator and the config.
 */
public abstract class BaseDownloadService extends BaseService implements IDownloadService {

	// Status codes, also kept as the record's state
	private static final int STATUS_PREPARE = 1;
	private static final int STATUS_DOWNLOADING = 2;
	private static final int STATUS_STOPPED = 3;
	private static final int STATUS_FINISHED = 5;
	// Error codes, reported to onProgressChanged and onError
	private static final int ERROR_UNKNOWN = 4;
	private static final int ERROR_FILE_CHECK = 6; // fewer bytes than announced, or md5 differs
	private static final int ERROR_CONNECTION_LOST = 10; // read failed after the answer came
	private static final int ERROR_CONNECT = 11; // no answer from the server
	private static final int ERROR_HTTP_STATUS = 12; // answer other than 200
	private static final int ERROR_STORAGE = 13; // save path cannot be written
	private static final int ERROR_URL = 14; // not an http(s) url
	private static final int ERROR_TIMEOUT = 15;

	protected Context mContext;
	protected IOperator mOperator;
	protected IConfig mConfig;

	/**
	 * FIFO order: startWaitting takes from the head and addToWaittingQueue appends at the tail.
	 * Guarded by the service's monitor.
	 */
	private final LinkedList<DownloadTask> mWaittingQueue = new LinkedList<DownloadTask>();
	/**
	 * Keyed by the task's key; it never holds more than getMaxDownloadingCount entries, since only
	 * startWaitting adds to it.
	 */
	private final HashMap<String, DownloadTask> mDownloadingSet = new HashMap<String, DownloadTask>();
	/**
	 * Copy-on-write so workers can iterate while callers add or remove listeners without a lock;
	 * addIfAbsent keeps each listener only once.
	 */
	private final CopyOnWriteArrayList<IProgressListener> mListeners = new CopyOnWriteArrayList<IProgressListener>();
	/**
	 * Volatile because workers read it without the monitor; the notify methods copy it to a local
	 * before using it.
	 */
	private volatile IProgressListener mGlobalListener;

	/**
	 * createOperator and createConfig run inside this constructor, before a subclass's own field
	 * initializers, so their implementations must not rely on those fields.
	 */
	public BaseDownloadService(Context context) {
		mContext = context;
		mOperator = createOperator();
		mConfig = createConfig();
	}

	protected abstract IOperator createOperator();

	protected abstract IConfig createConfig();

	@Override
	public synchronized boolean isInWaittingQueue(String key) {
		return findWaitting(key) != null;
	}

	@Override
	public synchronized void removeFromWaittingQueue(String key) {
		DownloadTask task = findWaitting(key);
		if (task != null) {
			mWaittingQueue.remove(task);
		}
	}

	/**
	 * Queues the download unless its key is already waiting or downloading, then starts what the
	 * config allows.
	 */
	@Override
	public synchronized boolean addToWaittingQueue(ParamsWrapper params, IProgressListener l) {
		String key = params.getKey();
		// Both checks run under the same lock as the add, so two calls with the same key cannot
		// both queue it.
		if (isDownloading(key) || isInWaittingQueue(key)) {
			return false;
		}
		mWaittingQueue.add(new DownloadTask(params, l));
		startWaitting();
		return true;
	}

	@Override
	public synchronized boolean isDownloading(String key) {
		return mDownloadingSet.containsKey(key);
	}

	/**
	 * Removing a key frees a slot, which startWaitting fills at once from the queue.
	 */
	@Override
	public synchronized void removeFromDownloadingSet(String key) {
		mDownloadingSet.remove(key);
		startWaitting();
	}

	@Override
	public void addListener(IProgressListener listener) {
		mListeners.addIfAbsent(listener);
	}

	@Override
	public void removeListener(IProgressListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * @return 0 - 100, 0 when the download or its size is unknown
	 */
	@Override
	public int getProgress(String key) {
		DownloadFile file = getDownloadFile(key);
		if (file == null || file.getFileSize() <= 0) {
			return 0;
		}
		// For 512 bytes read of 2048, this gives 25; the cap keeps it at 100 if more bytes arrive
		// than the size stated.
		return (int) Math.min(100, file.getHaveRead() * 100 / file.getFileSize());
	}

	@Override
	public boolean download(String url, String savePath, IProgressListener l) {
		return download(url, savePath, 0, l);
	}

	@Override
	public boolean download(String url, String savePath, int classId, IProgressListener l) {
		return download(url, savePath, new File(savePath).getName(), classId, l);
	}

	@Override
	public boolean download(final ParamsWrapper bundle, final IProgressListener l) {
		return addToWaittingQueue(bundle, l);
	}

	@Override
	public boolean download(String url, String savePath, String fileName, int classid, final IProgressListener l) {
		return download(url, savePath, fileName, 0, classid, l);
	}

	@Override
	public boolean download(String url, String savePath, String fileName, long totalSize, int classid, final IProgressListener l) {
		return download(url, savePath, null, fileName, totalSize, classid, l);
	}

	/**
	 * The url is the download's key.
	 */
	@Override
	public boolean download(String url, String savePath, String md5, String fileName, long totalSize, int classid, final IProgressListener l) {
		ParamsWrapper params = new ParamsWrapper();
		params.setKey(url);
		params.setResUrl(url);
		params.setFilePath(savePath);
		params.setFileName(fileName);
		params.setFileSize(totalSize);
		params.setClassId(classid);
		params.setMd5(md5);
		return download(params, l);
	}

	/**
	 * The waiting or running download's file, else the stored record, else null.
	 */
	@Override
	public DownloadFile getDownloadFile(String key) {
		// Only the in-memory lookup holds the lock; the stored record is queried outside it, so a
		// slow operator does not block workers entering onTaskEnd.
		synchronized (this) {
			DownloadTask task = mDownloadingSet.get(key);
			if (task == null) {
				task = findWaitting(key);
			}
			if (task != null) {
				// Returns the live object the worker updates, so haveRead and state keep changing
				// under the caller.
				return task.mFile;
			}
		}
		List<DownloadFile> files = mOperator.queryFile("key = ?", new String[]{key});
		return (files != null && files.size() > 0) ? files.get(0) : null;
	}

	/**
	 * A running download ends with status 3 after its current read; a waiting one leaves the
	 * queue.
	 */
	@Override
	public synchronized void stopDownload(String key) {
		DownloadTask task = mDownloadingSet.get(key);
		if (task != null) {
			// The worker sees the flag before its next read; a read that is already blocked ends
			// or times out first.
			task.mStopped = true;
		} else {
			removeFromWaittingQueue(key);
		}
	}

	/**
	 * Stops the download and removes its record; a running one does so when its worker ends.
	 */
	@Override
	public void cancelDownload(DownloadFile download, boolean deleteFile) {
		String key = download.getKey();
		DownloadTask task;
		synchronized (this) {
			removeFromWaittingQueue(key);
			task = mDownloadingSet.get(key);
			if (task != null) {
				// mDeleteFile is written before mCancelled, and the worker reads mCancelled first,
				// so once it sees the cancel it also sees the chosen delete option.
				task.mDeleteFile = deleteFile;
				task.mCancelled = true;
				task.mStopped = true;
			}
		}
		if (task == null) {
			removeRecord(download, deleteFile);
		}
	}

	@Override
	public synchronized int getDownloadingCount() {
		return mDownloadingSet.size();
	}

	@Override
	public void setGolbalListener(IProgressListener l) {
		mGlobalListener = l;
	}

	@Override
	public IProgressListener getGolbalListener() {
		return mGlobalListener;
	}

	/**
	 * Callers must hold the service's lock; keys compare with equals, and null matches only null.
	 */
	private DownloadTask findWaitting(String key) {
		for (DownloadTask task : mWaittingQueue) {
			String taskKey = task.mFile.getKey();
			if (taskKey == null ? key == null : taskKey.equals(key)) {
				return task;
			}
		}
		return null;
	}

	private synchronized void startWaitting() {
		// Fills free slots in queue order; with a limit of 0, nothing ever starts and tasks stay
		// queued.
		while (mDownloadingSet.size() < mConfig.getMaxDownloadingCount() && !mWaittingQueue.isEmpty()) {
			DownloadTask task = mWaittingQueue.removeFirst();
			mDownloadingSet.put(task.mFile.getKey(), task);
			// put comes before start, so the task is already counted when its thread runs and
			// isDownloading reports it at once.
			task.start();
		}
	}

	/**
	 * Called by a worker as it ends; a task of the same key started since then stays.
	 */
	private synchronized void onTaskEnd(DownloadTask task) {
		// Removing through removeFromDownloadingSet also starts the next waiting task.
		if (mDownloadingSet.get(task.mFile.getKey()) == task) {
			removeFromDownloadingSet(task.mFile.getKey());
		}
	}

	/**
	 * Deletes the stored record by key and, when asked and a path is set, the file at that path;
	 * the result of the delete is ignored.
	 */
	private void removeRecord(DownloadFile file, boolean deleteFile) {
		mOperator.deleteFile(file.getKey());
		if (deleteFile && file.getFilePath() != null) {
			new File(file.getFilePath()).delete();
		}
	}

	/**
	 * Each listener hears a status once: the download's own, the added ones, the global one.
	 */
	private void notifyProgress(DownloadTask task, int status) {
		// For example, a listener passed to download and also added with addListener hears each
		// status only once, as the download's own listener.
		IProgressListener own = task.mListener;
		if (own != null) {
			own.onProgressChanged(task.mFile, status);
		}
		for (IProgressListener listener : mListeners) {
			if (listener != own) {
				listener.onProgressChanged(task.mFile, status);
			}
		}
		IProgressListener global = mGlobalListener;
		if (global != null && global != own && !mListeners.contains(global)) {
			global.onProgressChanged(task.mFile, status);
		}
	}

	private void notifyError(DownloadTask task, int errorCode) {
		IProgressListener own = task.mListener;
		if (own != null) {
			own.onError(task.mFile, errorCode);
		}
		for (IProgressListener listener : mListeners) {
			if (listener != own) {
				listener.onError(task.mFile, errorCode);
			}
		}
		IProgressListener global = mGlobalListener;
		if (global != null && global != own && !mListeners.contains(global)) {
			global.onError(task.mFile, errorCode);
		}
	}

	/**
	 * Reads the file in 8 KB blocks into an MD5 digest and returns it as 32 lowercase hex digits;
	 * read errors propagate to fetch, which reports them as 13.
	 */
	private static String md5Of(File file) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff" instead
			// of a sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * The worker of one download.
	 */
	private class DownloadTask extends Thread {
		final DownloadFile mFile;
		final IProgressListener mListener;
		final String mMd5;
		/**
		 * Written by the service under its lock and read by this thread without it, hence
		 * volatile.
		 */
		volatile boolean mStopped;
		volatile boolean mCancelled;
		volatile boolean mDeleteFile;

		DownloadTask(ParamsWrapper params, IProgressListener l) {
			mListener = l;
			// Kept on the task only; mFile gets no md5, so the expected digest is not stored with
			// the record.
			mMd5 = params.getMd5();
			mFile = new DownloadFile();
			mFile.setKey(params.getKey());
			mFile.setResUrl(params.getResUrl());
			mFile.setFilePath(params.getFilePath());
			mFile.setFileName(params.getFileName());
			mFile.setFileSize(params.getFileSize());
			mFile.setClassId(params.getClassId());
			mFile.setExt1(params.getExt1());
			mFile.setExt2(params.getExt2());
			mFile.setExt3(params.getExt3());
			mFile.setExt4(params.getExt4());
			mFile.setExt5(params.getExt5());
			mFile.setExt6(params.getExt6());
			mFile.setExt7(params.getExt7());
			mFile.setExt8(params.getExt8());
			mFile.setExt9(params.getExt9());
			mFile.setExt10(params.getExt10());
			mFile.setExt11(params.getExt11());
			// State 1 is what saveRecord writes before any byte is fetched.
			mFile.setState(STATUS_PREPARE);
		}

		@Override
		public void run() {
			int status;
			try {
				// Any exception from the operator or a listener here skips fetch and ends the task
				// with 4.
				saveRecord();
				notifyProgress(this, STATUS_PREPARE);
				status = fetch();
			} catch (Exception e) {
				e.printStackTrace();
				status = ERROR_UNKNOWN;
			}
			mFile.getStatis().setCurrentSpeed(0);
			try {
				// A cancel overrides whatever fetch returned, even 5: listeners get 3, and the
				// record is removed instead of updated, along with the file if asked.
				if (mCancelled) {
					status = STATUS_STOPPED;
					removeRecord(mFile, mDeleteFile);
				} else {
					mFile.setState(status);
					mOperator.updateFile(mFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The slot is freed before the final notifications, so the next waiting task starts
			// without waiting for listeners, and a listener may queue the same key again from its
			// callback.
			onTaskEnd(this);
			notifyProgress(this, status);
			// Only 3 and 5 are not failures; every other status also reaches onError.
			if (status != STATUS_FINISHED && status != STATUS_STOPPED) {
				notifyError(this, status);
			}
		}

		/**
		 * Writes the record with this key, adding it when there is none.
		 */
		private void saveRecord() {
			// An existing record's id is reused, so a retried key overwrites its row instead of
			// adding a new one.
			List<DownloadFile> records = mOperator.queryFile("key = ?", new String[]{mFile.getKey()});
			if (records != null && records.size() > 0) {
				mFile.setId(records.get(0).getId());
				mOperator.updateFile(mFile);
			} else {
				mFile.setId(mOperator.insertFile(mFile));
			}
		}

		/**
		 * @return the final status: 5, 3 or an error code
		 */
		private int fetch() {
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			// Set once getResponseCode has returned, so the IOException handler can tell a lost
			// connection (10) from a failed connect (11).
			boolean answered = false;
			try {
				URLConnection urlConn = new URL(mFile.getResUrl()).openConnection();
				// A url whose scheme is neither http nor https opens a non-HTTP connection and
				// ends with 14 before any network access.
				if (!(urlConn instanceof HttpURLConnection)) {
					return ERROR_URL;
				}
				conn = (HttpURLConnection) urlConn;
				// Timeouts must be set before getResponseCode, which connects and waits for the
				// answer.
				conn.setConnectTimeout(mConfig.getConnectTimeout());
				conn.setReadTimeout(mConfig.getReadTimeout());
				int code = conn.getResponseCode();
				answered = true;
				if (code != HttpURLConnection.HTTP_OK) {
					// Any other answer, 206 or 404 alike, ends the task with 12 without reading
					// the body.
					return ERROR_HTTP_STATUS;
				}
				long length = conn.getContentLength();
				// getContentLength is -1 when the server sends no length, which keeps the caller's
				// expected size until the end.
				if (length > 0) {
					mFile.setFileSize(length);
				}
				in = conn.getInputStream();

				File target = new File(mFile.getFilePath());
				try {
					File parent = target.getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					// FileOutputStream truncates an existing file, so each run starts from byte 0,
					// matching the haveRead reset below; a path that cannot be opened gives 13.
					out = new FileOutputStream(target);
				} catch (IOException e) {
					return ERROR_STORAGE;
				}

				mFile.setHaveRead(0);
				byte[] buffer = new byte[8192];
				long lastReport = System.currentTimeMillis();
				long lastReportRead = 0;
				int n;
				// mStopped is checked before each read, so a stop takes effect after at most one
				// more 8 KB block.
				while (!mStopped && (n = in.read(buffer)) != -1) {
					try {
						out.write(buffer, 0, n);
					} catch (IOException e) {
						return ERROR_STORAGE;
					}
					mFile.setHaveRead(mFile.getHaveRead() + n);
					long now = System.currentTimeMillis();
					// the first read is reported at once, later ones once the interval has passed
					if (lastReportRead == 0 || now - lastReport >= mConfig.getProgressInterval()) {
						// bytes per millisecond * 1000 / 1024 gives KB per second
						mFile.getStatis().setCurrentSpeed((int) ((mFile.getHaveRead() - lastReportRead)
								* 1000 / 1024 / Math.max(1, now - lastReport)));
						lastReport = now;
						lastReportRead = mFile.getHaveRead();
						mFile.setState(STATUS_DOWNLOADING);
						mOperator.updateFile(mFile);
						notifyProgress(this, STATUS_DOWNLOADING);
					}
				}
				if (mStopped) {
					return STATUS_STOPPED;
				}
				try {
					out.close();
					// Closing before the size and digest checks puts all written bytes in the file
					// that md5Of reads; setting out to null keeps finally from closing it twice.
					out = null;
				} catch (IOException e) {
					return ERROR_STORAGE;
				}

				// With a length of 10000 and 9000 bytes read, this returns 6; more bytes than
				// announced still pass.
				if (length > 0 && mFile.getHaveRead() < length) {
					return ERROR_FILE_CHECK;
				}
				if (length <= 0) {
					// With an unknown length, the bytes read become the size, so getProgress reads
					// 100 afterwards.
					mFile.setFileSize(mFile.getHaveRead());
				}
				if (mMd5 != null && mMd5.length() > 0) {
					String fileMd5;
					try {
						fileMd5 = md5Of(target);
					} catch (Exception e) {
						return ERROR_STORAGE;
					}
					// equalsIgnoreCase because md5Of gives lowercase hex, while the caller's md5
					// may be uppercase.
					if (!mMd5.equalsIgnoreCase(fileMd5)) {
						return ERROR_FILE_CHECK;
					}
				}
				return STATUS_FINISHED;
			} catch (MalformedURLException e) {
				return ERROR_URL;
			} catch (SocketTimeoutException e) {
				return ERROR_TIMEOUT;
			} catch (IOException e) {
				return answered ? ERROR_CONNECTION_LOST : ERROR_CONNECT;
			} catch (Exception e) {
				e.printStackTrace();
				return ERROR_UNKNOWN;
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
