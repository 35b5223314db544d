/*
 * Puts a crash logger in front of the handler that was the default when this object was built, so
 * a crash goes on to the normal handling after it is logged.
 */
package com.mobvista.sdk.Manager;

import android.content.Context;

import com.mobvista.sdk.framework.agent.Agent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler for uncaught exceptions: stores the stack trace as a crash log through
 * Agent.onCrash, then passes the exception to the handler that was the default before it.
 */
public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/**
	 * Must be built before it is installed, so that the default handler kept here is the previous
	 * one and not this handler. The context is not needed: Agent keeps its own.
	 */
	public AppUncaughtExceptionHandler(Context context) {
		// Reads whatever is the default at this moment; null when none was set.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// printStackTrace also prints the chain of causes.
			ex.printStackTrace(pw);
			pw.flush();
			Agent.onCrash(sw.toString());
		} finally {
			// Inside a finally, so the earlier handler still runs when building or storing the log
			// throws.
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			} else {
				// What the runtime prints when no default handler is set.
				System.err.print("Exception in thread \"" + thread.getName() + "\" ");
				ex.printStackTrace(System.err);
			}
		}
	}
}
