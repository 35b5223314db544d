/*
 * Keeps one IDownloadService per process. The first bind creates it lazily, and it is released
 * when the set of outstanding tokens empties. Binding and unbinding are serialized on
 * sBoundContexts. Every forwarding method reads the volatile service field once into a local and
 * then works only on that copy.
 */
package com.mobvista.sdk.framework.download;

import android.content.Context;
import android.content.ContextWrapper;

import com.mobvista.sdk.download.DownloadFile;
import com.mobvista.sdk.download.IProgressListener;
import com.mobvista.sdk.download.manager.ParamsWrapper;

import java.util.HashSet;

/**
 * Static access to the one download service. bindToService creates it and hands out a token;
 * the service is dropped when the last token is unbound. Until then the calls go to it; without a
 * service they do nothing and report nothing downloading.
 */
public class DownloadServiceUtil {

	private static volatile IDownloadService sService;
	/**
	 * One entry per live token. Each bind adds a fresh ContextWrapper, and ContextWrapper keeps
	 * Object's identity equality, so binding the same context twice yields two entries that must
	 * each be unbound.
	 */
	private static final HashSet<ContextWrapper> sBoundContexts = new HashSet<ContextWrapper>();

	public static DownloadServiceToken bindToService(Context context,
			OnDownloadServiceConnectionListener listener) {
		ContextWrapper wrapper = new ContextWrapper(context);
		synchronized (sBoundContexts) {
			if (sService == null) {
				sService = new DownloadService(context);
			}
			sBoundContexts.add(wrapper);
		}
		if (listener != null) {
			// The listener is called on the caller's thread before the token is returned, because
			// the service has already been created synchronously above.
			listener.onConnection();
		}
		return new DownloadServiceToken(wrapper);
	}

	public static void unbindFromService(DownloadServiceToken token) {
		if (token == null) {
			return;
		}
		synchronized (sBoundContexts) {
			// remove returns false for a token already unbound, so a repeated unbind cannot clear
			// the service: bind A, bind B, unbind A twice leaves B in the set and the service
			// alive.
			if (sBoundContexts.remove(token.mWrappedContext) && sBoundContexts.isEmpty()) {
				sService = null;
			}
		}
	}

	public static boolean isInitialized() {
		return sService != null;
	}

	public static void setGolbalListener(IProgressListener l) {
		// Copying the field first means an unbind on another thread between the null check and the
		// call cannot cause a NullPointerException; the call still reaches the service that was
		// current when it was read.
		IDownloadService service = sService;
		if (service != null) {
			service.setGolbalListener(l);
		}
	}

	public static void addListener(IProgressListener listener) {
		IDownloadService service = sService;
		if (service != null) {
			service.addListener(listener);
		}
	}

	public static void removeListener(IProgressListener listener) {
		IDownloadService service = sService;
		if (service != null) {
			service.removeListener(listener);
		}
	}

	public static boolean download(ParamsWrapper params, IProgressListener l) {
		IDownloadService service = sService;
		return service != null && service.download(params, l);
	}

	public static boolean isDownloading(String key) {
		IDownloadService service = sService;
		return service != null && service.isDownloading(key);
	}

	public static boolean isInWaittingQueue(String key) {
		IDownloadService service = sService;
		return service != null && service.isInWaittingQueue(key);
	}

	public static void removeFromWaittingQueue(String key) {
		IDownloadService service = sService;
		if (service != null) {
			service.removeFromWaittingQueue(key);
		}
	}

	public static void stopDownload(String key) {
		IDownloadService service = sService;
		if (service != null) {
			service.stopDownload(key);
		}
	}

	public static void cancelDownload(DownloadFile download, boolean deleteFile) {
		IDownloadService service = sService;
		if (service != null) {
			service.cancelDownload(download, deleteFile);
		}
	}

	/**
	 * @return the count of running downloads, 0 without a service
	 */
	public static int getDownloadCount() {
		IDownloadService service = sService;
		return service != null ? service.getDownloadingCount() : 0;
	}
}
