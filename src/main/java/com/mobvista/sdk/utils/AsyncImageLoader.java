/*
 * Loads a bitmap for a key from its saved file or by download, and delivers it asynchronously
 * through an ImageCallback. loadImage records the callback under the key in mImageLoadingTasks and
 * queues a ThreadPoolTask on the local-file pool or the network pool. The task decodes the file,
 * or downloads to savePath plus ".tmp", renames and decodes it, and then posts the bitmap to
 * handler, which calls the callback and removes the key. The in-memory cache hooks do nothing, so
 * loadImage returns null in practice. handler is bound to the thread that constructs the loader,
 * so that thread needs a Looper.
 */
package com.mobvista.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mobvista.framework.utils.BitmapUtil;
import com.mobvista.framework.utils.FileUtil;
import com.mobvista.framework.utils.LogUtil;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.framework.http.AbstractRequestPackage;
import com.mobvista.sdk.framework.http.IDownloadListener;
import com.mobvista.sdk.framework.http.KGHttpClient;
import com.mobvista.sdk.framework.http.RequestPackage;
import com.mobvista.sdk.framework.utils.SizeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;

/**
 * 异步图片加载类<br/>
 */
public class AsyncImageLoader {

	private static final String TAG = "AsyncImageLoader";

	/**
	 * Network pool: one core thread, at most two threads, a queue of ten, and extra threads
	 * dropped after three idle seconds. The local-file pool uses the same limits and is created on
	 * first need.
	 */
	private ThreadPoolExecutor mThreadPoolExecutor;
	private ThreadPoolExecutor mThreadLoadLocalFileExecutor;

	private IHandleNetBitmap mHandleBitmap;
	private boolean mIsImageScale = false;

	/**
	 * Only forgets pending callbacks; tasks already running still finish, but their results find
	 * no callback.
	 */
	public void clearBitmap() {
		if (mImageLoadingTasks != null) {
			mImageLoadingTasks.clear();
		}
	}

	private static final int MAX_CACHE_SIZE = 20;
	// 正在加载的任务列表。
	// 既有从sdcard中获取任务，也有从网络加载任务。
	private LinkedHashMap<String, ImageCallback> mImageLoadingTasks = new LinkedHashMap<String, ImageCallback>(
			0);

	/**
	 * Runs when both threads are busy and ten tasks are waiting. It drops the oldest queued task
	 * and removes its key, so that callback never fires, and queues the new task in its place; for
	 * example, a thirteenth quick submission evicts the first task still waiting.
	 */
	private RejectedExecutionHandler mRejectedExecutionHandler = new RejectedExecutionHandler() {

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

			// After clearCache shuts the pools down, rejected tasks are ignored here.
			if (!executor.isShutdown()) {
				BlockingQueue<Runnable> queue = executor.getQueue();
				Runnable cancelRunnable = queue.poll();
				if (cancelRunnable instanceof ThreadPoolTask) {
					String key = ((ThreadPoolTask) cancelRunnable).key;
					mImageLoadingTasks.remove(key);
					Log.d("tag", "---rejected task. " + key);
					boolean offered = queue.offer(r);
					if (!offered) {
						// queue.offer失败，也要清掉。
						String rejectedKey = ((ThreadPoolTask) r).key;
						mImageLoadingTasks.remove(rejectedKey);
					}
				}
			}

		}
	};

	/**
	 * Static, so it is shared by every loader in the process and by both the missing-card and the
	 * full-card tips: once either toast has shown, neither shows again.
	 */
	private static boolean mHasShowSDCardNotExistTips = false;

	/**
	 * Both methods are called on the handler's thread.
	 */
	public interface ImageCallback {
		/**
		 * @param bitmap
		 *            通过URL获取到的图片
		 * @param key
		 */
		public void imageLoaded(Bitmap bitmap, String key);

		/**
		 * @param errorMsg
		 *            加载失败的原因
		 * @param key
		 */
		public void imageLoadedFailed(String errorMsg, String key);
	}

	/**
	 * 构造函数
	 */
	public AsyncImageLoader() {
		mThreadPoolExecutor = new ThreadPoolExecutor(1, 2, 3,
				TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10),
				mRejectedExecutionHandler);
	}

	/**
	 * 加载图片
	 * 
	 * @param key
	 *            存储图片的名字
	 * @param imageurl
	 *            图片url地址
	 * @param imageCallback
	 *            回调接口
	 * @return 返回内存中缓存的图片，已做其他引用不删除
	 */
	public Bitmap loadImage(Context context, String key, String imageurl,
			String savePath, ImageCallback imageCallback) {
		// Passing -1 for both sizes makes decoding fall back to the mIsImageScale flag.
		return loadImage(context, key, imageurl, savePath, imageCallback, -1,
				-1);
	}

	/**
	 * 加载图片
	 * 
	 * @param context
	 *            上下文对象
	 * @param key
	 *            key
	 * @param imageurl
	 *            url地址
	 * @param savePath
	 *            sd保存路径
	 * @param imageCallback
	 *            回调接口
	 * @param requestWidth
	 *            请求的宽
	 * @param requestHeight
	 *            请求的高
	 * @return 是否加载到了图片
	 */
	public Bitmap loadImage(Context context, String key, String imageurl,
			String savePath, ImageCallback imageCallback, int requestWidth,
			int requestHeight) {

		Bitmap bitmap = null;

		// An empty key returns at once, and no callback ever fires.
		if (TextUtils.isEmpty(key)) {
			return null;
		}

		bitmap = getBitmapFromCache(imageurl);
		if (null != bitmap) {
			return bitmap;
		}

		if (TextUtils.isEmpty(savePath)) {
			return null;
		}
		if (!SDCardUtil.hasSDCard()) {
			if (!mHasShowSDCardNotExistTips) {
				mHasShowSDCardNotExistTips = true;
				Toast.makeText(context, "SD卡未挂载", Toast.LENGTH_SHORT).show();
			}
			return null;
		}

		File saveFile = new File(savePath);
		// An existing file goes to the local pool even when it is empty; the task then falls back
		// to downloading.
		if (saveFile.exists()) {
			if (mThreadLoadLocalFileExecutor == null) {
				mThreadLoadLocalFileExecutor = new ThreadPoolExecutor(1, 2, 3,
						TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10),
						mRejectedExecutionHandler);
			}
			addToLocalLoadPool(key, imageurl, savePath, imageCallback,
					requestWidth, requestHeight);
			return null;
		}
		// Free space is checked only before a download; loading an existing file skips this check.
		if (!SDCardUtil.hasEnoughSpace(SizeUtil.MB_2_BYTE)) {// 空间小于1M时
			if (!mHasShowSDCardNotExistTips) {
				mHasShowSDCardNotExistTips = true;
				Toast.makeText(context, "SD卡空间已满，无法加载更多内容",
						Toast.LENGTH_SHORT).show();
			}
			return null;
		}

		// A key that is already pending is not queued again, and the second caller's callback is
		// not recorded.
		if (!mImageLoadingTasks.containsKey(key)) {
			addToDownloadPool(key, imageurl, savePath, imageCallback,
					requestWidth, requestHeight);
		} else {
			LogUtil.d(TAG, "loading:" + key);
		}
		return null;
	}

	/**
	 * 添加任务到网络加载线程池
	 * 
	 * @param key
	 *            存储图片的名字
	 * @param imageurl
	 *            图片URL标识
	 * @param savePath
	 *            图片保存路径
	 * @param imageCallback
	 * @param requestHeight
	 * @param requestWidth
	 */
	private synchronized void addToDownloadPool(String key, String imageurl,
			String savePath, ImageCallback imageCallback, int requestWidth,
			int requestHeight) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(imageurl))
			return;

		// The callback is stored before queuing so that a fast result finds it. An empty key or
		// URL returns without storing it, so that caller never hears back.
		mImageLoadingTasks.put(key, imageCallback);
		ThreadPoolTask threadPoolTask = new ThreadPoolTask(key, imageurl,
				savePath, requestWidth, requestHeight);
		Log.d("count", mThreadPoolExecutor.getTaskCount() + "");
		mThreadPoolExecutor.execute(threadPoolTask);
	}

	/**
	 * 添加任务到本地图片加载线程池
	 * 
	 * @param key
	 *            存储图片的名字
	 * @param imageurl
	 *            图片URL标识
	 * @param savePath
	 *            图片保存路径
	 * @param imageCallback
	 * @param requestHeight
	 * @param requestWidth
	 */
	private synchronized void addToLocalLoadPool(String key, String imageurl,
			String savePath, ImageCallback imageCallback, int requestWidth,
			int requestHeight) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(imageurl))
			return;

		// Same bookkeeping as addToDownloadPool, but the task goes to the local-file pool.
		mImageLoadingTasks.put(key, imageCallback);
		ThreadPoolTask threadPoolTask = new ThreadPoolTask(key, imageurl,
				savePath, requestWidth, requestHeight);
		Log.d("count", mThreadPoolExecutor.getTaskCount() + "");
		mThreadLoadLocalFileExecutor.execute(threadPoolTask);
	}

	public void clearCache() {
		clearBitmap();
		// shutdownNow interrupts running tasks. Later submissions are rejected, and the rejection
		// handler ignores a shut-down pool, so this loader runs no new loads.
		mThreadPoolExecutor.shutdownNow();
		if (mThreadLoadLocalFileExecutor != null) {
			mThreadLoadLocalFileExecutor.shutdownNow();
		}
		mImageLoadingTasks.clear();
	}

	private class ThreadPoolTask implements Runnable {

		/**
		 * 图片KEY
		 */
		String key;
		/**
		 * 图片URL
		 */
		String imageurl;
		/**
		 * 图片保存路径
		 */
		String savePath;
		int width;
		int height;

		public ThreadPoolTask(String key, String imageurl, String savePath,
				int width, int height) {
			this.key = key;
			this.imageurl = imageurl;
			this.savePath = savePath;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run() {
			File file = new File(savePath);
			// A zero-length file is treated as missing.
			if (file.exists() && file.length() > 0) {
				Bitmap bitmap = null;
				// A sized decode needs both sizes to be positive; otherwise the scale flag
				// decides.
				if (width > 0 && height > 0) {
					bitmap = BitmapUtil
							.decodeFile(savePath, width, height);
				} else {
					bitmap = BitmapUtil.decodeFile(savePath, mIsImageScale);
				}
				if (bitmap != null) {
					LogUtil.d(TAG, "getBitmapFromSdcard.");
					bitmap = addBitmapToCache(imageurl, bitmap);
					refreshUi(this.key, bitmap);
					return;
				}
			}

			// Reached when the file is missing, empty or cannot be decoded.
			Bitmap bitmap = loadImageFromUrl(imageurl, savePath, width, height, key);
			if (bitmap != null) {
				bitmap = addBitmapToCache(imageurl, bitmap);
				refreshUi(this.key, bitmap);
				LogUtil.d(TAG, "loadImageFromUrl success.");
			} else {
				// The removal is posted so the map changes on the handler thread. When
				// loadImageFromUrl failed with an exception, its imageLoadedFailed post is queued
				// first and still finds the callback. A null caused by a write or decode failure
				// removes the key without any callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						mImageLoadingTasks.remove(ThreadPoolTask.this.key);
						LogUtil.d(TAG, "loadImageFromUrl faile.");
					}
				});
			}
		}
	}

	private void refreshUi(String key, Bitmap bitmap) {
		// The bitmap goes in obj and the key in a Bundle; handleMessage reads both back.
		Message message = handler.obtainMessage();
		message.obj = bitmap;
		Bundle data = new Bundle();
		data.putString("key", key);
		message.setData(data);
		handler.sendMessage(message);
	}

	/**
	 * 内存缓存未启用，始终返回null.
	 * 
	 * @param imageurl
	 * @return null.
	 */
	private Bitmap getBitmapFromCache(String imageurl) {
		return null;
	}

	/**
	 * 
	 * 添加图片至缓存<br/>
	 * 
	 * 
	 * @param imageurl
	 *            图片url
	 * @return 返回传入的图片
	 */
	protected Bitmap addBitmapToCache(String imageurl, Bitmap bitmap) {
		return bitmap;
	}

	/**
	 * 下载网络图片
	 * 
	 * @param url
	 *            图片的URL
	 * @param savePath
	 *            保存路径
	 * @param key
	 *            存储图片的名字
	 * @param requestHeight
	 * @param requestWidth
	 * @return drawable 对象
	 */
	public Bitmap loadImageFromUrl(String url, String savePath,
			int requestWidth, int requestHeight, final String key) {

		// Downloading under a temporary name and renaming only on success keeps partial files off
		// savePath, which ThreadPoolTask treats as complete whenever it is non-empty.
		String savePathTemp = savePath + ".tmp";
		ImageRequestPackage req = new ImageRequestPackage(url);
		ImageDownloadListener listener = new ImageDownloadListener(savePathTemp);
		try {
			KGHttpClient.download(req, listener);

		} catch (final Exception e) {
			// Deletes the partial file. The reported text falls back from the localized message to
			// the message, then to toString.
			FileUtil.deleteFile(savePathTemp);
			// The callback is read on the handler thread, like every other use of the map. If the
			// key was cleared, no failure is reported.
			handler.post(new Runnable() {
				@Override
				public void run() {
					final ImageCallback imageCallback = mImageLoadingTasks.get(key);
					if (imageCallback == null) {
						return;
					}
					String errorStr = e.getLocalizedMessage();
					if (TextUtils.isEmpty(errorStr)) {
						errorStr = e.getMessage();
					}
					if (TextUtils.isEmpty(errorStr)) {
						errorStr = e.toString();
					}
					imageCallback.imageLoadedFailed(errorStr, key);
				}
			});
			return null;
		} finally {
			// Runs after every download attempt, so the stream is closed before the rename or
			// deletion below.
			listener.close();
		}

		// A failed write or close makes the temporary file unusable, so it is deleted.
		if (listener.isError()) {
			FileUtil.deleteFile(savePathTemp);
			return null;
		}

		FileUtil.rename(savePathTemp, savePath);
		Bitmap bitmap = null;
		if (mHandleBitmap != null) {
			// When an IHandleNetBitmap is set, it alone decides the result and receives null and
			// the final path; the size and scale options are then ignored.
			bitmap = mHandleBitmap.doWithNetBitmap(null, savePath);
		} else if (requestWidth > 0 && requestHeight > 0) {
			bitmap = BitmapUtil.decodeFile(savePath, requestWidth,
					requestHeight);
		} else {
			bitmap = BitmapUtil.decodeFile(savePath, mIsImageScale);
		}

		return bitmap;
	}

	static class ImageDownloadListener implements IDownloadListener {

		ImageDownloadListener(String savePath) {
			this.savePath = savePath;
		}

		private FileOutputStream fos;
		private String savePath;
		private boolean isError;

		@Override
		public void onProgressChanged(byte[] data, int offset, int length,
				int progress) {
			try {
				// The stream is opened on the first chunk, creating any missing parent directories
				// and the file.
				if (fos == null) {
					File file = new File(savePath);
					if (!file.exists()) {
						File parent = file.getParentFile();
						if (!parent.exists()) {
							parent.mkdirs();
						}
						file.createNewFile();
					}
					fos = new FileOutputStream(file);
				}
				fos.write(data, offset, length);
			} catch (Exception e) {
				// The flag stays set; later chunks are still written, but loadImageFromUrl
				// discards the file.
				isError = true;
				e.printStackTrace();
			}

		}

		boolean isError() {
			return isError;
		}

		void close() {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				// A failed close also marks the download as failed.
				isError = true;
			}
		}
	};

	static class ImageRequestPackage extends AbstractRequestPackage {

		private String reqUrl;

		public ImageRequestPackage(String url) {
			reqUrl = url;
		}

		@Override
		public String getGetRequestParams() {
			return "";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return reqUrl;
		}

		@Override
		public int getRequestType() {
			// A plain GET of the image URL, with no query string and no body.
			return RequestPackage.TYPE_GET;
		}

	}

	/**
	 * 回调设置UI
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bitmap bitmap = (Bitmap) msg.obj;
			String key = msg.getData().getString("key");

			// The key is removed even when no callback is found, which ends its pending state
			// either way.
			ImageCallback imageCallback = mImageLoadingTasks.get(key);
			if (imageCallback != null) {
				imageCallback.imageLoaded(bitmap, key);
			}
			mImageLoadingTasks.remove(key);
		}

	};

	public static interface IHandleNetBitmap {
		/**
		 * Called with a null bitmap and the saved file's path; the returned bitmap becomes the
		 * loaded result.
		 */
		Bitmap doWithNetBitmap(Bitmap bitmap, String savePath);
	}

	/**
	 * 用于处理网络图片的监听回调
	 * 
	 * @param listener
	 */
	public void setHandleNetBitmap(IHandleNetBitmap listener) {
		mHandleBitmap = listener;
	}

	/**
	 * 图片是否对图片进行压缩
	 * 
	 * @return true / false
	 */
	public boolean getIsImageScale() {
		return mIsImageScale;
	}

	/**
	 * 设置图片是否对图片进行压缩
	 * 
	 * @param mIsImageScale
	 *            设置true / false
	 */
	public void setIsImageScale(boolean mIsImageScale) {
		// Applies whenever no positive request size is given, both for local files and for
		// downloads.
		this.mIsImageScale = mIsImageScale;
	}

}
