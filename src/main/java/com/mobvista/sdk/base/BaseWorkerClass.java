/*
 * The constructor starts a HandlerThread named after the runtime class and builds both handlers,
 * so they are ready before a subclass constructor body runs. Both handlers are protected, so
 * subclasses can also post Runnables or delayed messages on them directly. Both dispatch methods
 * are empty here and are meant to be overridden.
 */
package com.mobvista.sdk.base;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Base of the non-view workers: messages sent to the background handler run handleBackgroundMessage
 * on this object's own HandlerThread, and messages sent to the UI handler run handleUiMessage on
 * the main thread.
 */
public abstract class BaseWorkerClass {

	protected Context mContext;

	protected Handler mBackgroundHandler;

	protected Handler mUiHandler;

	public BaseWorkerClass(Context context) {
		mContext = context;
		HandlerThread thread = new HandlerThread(getClass().getSimpleName());
		thread.start();
		mBackgroundHandler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleBackgroundMessage(msg);
			}
		};
		// Bound to the main looper rather than the caller's looper, so the constructor can run on
		// any thread and handleUiMessage still runs on the main thread.
		mUiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleUiMessage(msg);
			}
		};
	}

	protected void handleBackgroundMessage(Message msg) {

	}

	protected void handleUiMessage(Message msg) {

	}

	protected void sendEmptyBackgroundMessage(int what) {
		mBackgroundHandler.sendEmptyMessage(what);
	}

	protected void sendEmptyUiMessage(int what) {
		mUiHandler.sendEmptyMessage(what);
	}
}
