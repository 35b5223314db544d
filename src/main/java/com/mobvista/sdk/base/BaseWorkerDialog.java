/*
 * Both constructors call initHandlers after the Dialog constructor, so both handlers are null
 * while that constructor runs. Unlike BaseWorkerClass, the background handler is private, so
 * subclasses reach it only through sendEmptyBackgroundMessage. The UI handler is protected, and
 * sendUiMessage sends messages that carry data to it.
 */
package com.mobvista.sdk.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Dialog with a worker thread: messages sent to the background handler run
 * handleBackgroundMessage on the dialog's own HandlerThread, and messages sent to the UI handler
 * run handleUiMessage on the main thread.
 */
public abstract class BaseWorkerDialog extends Dialog {

	private Handler mBackgroundHandler;

	protected Handler mUiHandler;

	public BaseWorkerDialog(Context context) {
		super(context);
		initHandlers();
	}

	public BaseWorkerDialog(Context context, int theme) {
		super(context, theme);
		initHandlers();
	}

	private void initHandlers() {
		HandlerThread thread = new HandlerThread(getClass().getSimpleName());
		thread.start();
		mBackgroundHandler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleBackgroundMessage(msg);
			}
		};
		// Uses the main looper explicitly, so handleUiMessage runs on the main thread even when
		// the dialog is built on another thread.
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

	/**
	 * sendMessage makes the UI handler the message's target, so a message obtained from another
	 * handler is still delivered to handleUiMessage.
	 */
	protected void sendUiMessage(Message msg) {
		mUiHandler.sendMessage(msg);
	}
}
