/*
 * Forwards page-finished and load-error events to an IWebViewListener, and serves page resources
 * from a disk cache. Non-CSS URLs map to a file in SDCardUtil.IMAGE_CACHE_FOLDER named from the
 * URL. A missing file is fetched through KGHttpClient using the nested request and listener
 * classes. The download goes to a ".tmp" file that is renamed into place only on success, so the
 * cache only ever holds whole files.
 */
package com.mobvista.sdk.ad.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobvista.framework.utils.FileUtil;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.framework.http.AbstractRequestPackage;
import com.mobvista.sdk.framework.http.IDownloadListener;
import com.mobvista.sdk.framework.http.KGHttpClient;
import com.mobvista.sdk.framework.http.RequestPackage;
import com.mobvista.sdk.utils.SDKUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * Custom WebViewClient
 */
public class AdWebViewClient extends WebViewClient {
	
	/**
	 * Reset by clearData.
	 */
	boolean mHasStart = false;
	
	private IWebViewListener mIWebViewOnClickListener;
	
	public AdWebViewClient(IWebViewListener iWebViewOnClickListener, Context context) {
		mIWebViewOnClickListener = iWebViewOnClickListener;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mIWebViewOnClickListener != null) {
			mIWebViewOnClickListener.onPageFinished(view, url);
		}
    }
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (mIWebViewOnClickListener != null) {
			mIWebViewOnClickListener.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}

	public void clearData() {
		mHasStart = false;
	}
	
	/** Serves non-CSS resources from the local image cache, downloading them first when missing. */
	@SuppressLint("NewApi")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		
		if (url == null) {
			return null;
		} else if (url.contains(".css")) {
			return super.shouldInterceptRequest(view, url);
		}

		// URLs that yield the same file name share one cache file.
		String dstPathName = SDCardUtil.IMAGE_CACHE_FOLDER + SDKUtils.getFileNameFromUrl(url);

		File f = new File(dstPathName);
		InputStream data = null;
		boolean isFileExists = f.exists();
		if (!isFileExists) {
			// After this call, isFileExists is true only if the download succeeded and was renamed
			// into place.
			isFileExists = loadFileFromUrl(url, dstPathName);
		}
		
		if (isFileExists) {
			try {
				data = new FileInputStream(dstPathName);
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
				// The MIME type comes from the URL's extension, and unknown types fall back to
				// text/html; the returned stream is handed to the WebView.
				return new WebResourceResponse(mimeType != null ? mimeType : "text/html", "UTF-8", data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// The cache entry is removed so that the next request downloads it again.
				FileUtil.deleteFile(dstPathName);
			}
		}
		
		// Reached when the download failed; the WebView then loads the URL itself.
		return super.shouldInterceptRequest(view, url);
	}

	public void setIWebViewOnClickListener(IWebViewListener iWebViewOnClickListener) {
		mIWebViewOnClickListener = iWebViewOnClickListener;
	}
	
	/** Downloads into a ".tmp" file and renames it to savePath only on success. */
	public static boolean loadFileFromUrl(String reqUrl, String savePath) {
		boolean isSuccess = false;
		// A partial download never appears under savePath, so the exists check in
		// shouldInterceptRequest only sees complete files.
		String saveTmpPath = savePath + ".tmp";
		ImageRequestPackage req = new ImageRequestPackage(reqUrl);
		ImageDownloadListener listener = new ImageDownloadListener(saveTmpPath);

		try {
			KGHttpClient.download(req, listener);
		} catch (Exception e) {
			FileUtil.deleteFile(saveTmpPath);
			return isSuccess;
		} finally {
			listener.close();
		}
		
		// isError is set by a failed chunk write or a failed close.
		if (listener.isError()) {
			FileUtil.deleteFile(saveTmpPath);
		} else {
			FileUtil.rename(saveTmpPath, savePath);
			isSuccess = true;
		}
		return isSuccess;
	}
	
	static class ImageRequestPackage extends AbstractRequestPackage {
		private String reqUrl;
		public ImageRequestPackage(String url) {
			this.reqUrl = url;
		}
		@Override
		public String getGetRequestParams() {
			// No extra parameters, so the request goes to the URL exactly as given.
			return "";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return this.reqUrl;
		}

		@Override
		public int getRequestType() {
			return RequestPackage.TYPE_GET;
		}
	}
	
	static class ImageDownloadListener implements IDownloadListener {
		private String savePath;
		private FileOutputStream fos;
		private boolean isError;
		
		ImageDownloadListener(String savePath) {
			this.savePath = savePath;
		}
		
		@Override
		public void onProgressChanged(byte[] data, int offset, int length,
				int progress) {
			try {
				// The file is opened lazily on the first chunk, creating missing parent
				// directories, and the same stream receives every later chunk.
				if (fos == null) {
					File f = new File(savePath);
					if (!f.exists()) {
						File parent = f.getParentFile();
						if (!parent.exists()){
							parent.mkdirs();
						}
						f.createNewFile();
					}
					fos = new FileOutputStream(f);
				}
				fos.write(data, offset, length);
			} catch (Exception e) {
				// The flag stays set even if later chunks are written successfully.
				isError = true;
				e.printStackTrace();
			}
		}
		
		boolean isError() {
			return this.isError;
		}

		void close() {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				// A failed close also counts as an error, so loadFileFromUrl deletes the temp file
				// instead of renaming it.
				isError = true;
			}
		}
	}
}
