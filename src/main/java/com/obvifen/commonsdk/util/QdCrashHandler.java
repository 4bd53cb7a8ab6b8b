package com.obvifen.commonsdk.util;

import android.app.Activity;
import android.util.Log;

import com.obvifen.commonsdk.log.ObvifenLoggerHelper;

/**
 * Writes an uncaught exception to the SDK log, then hands it on to the handler it replaced.
 */
public class QdCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = QdCrashHandler.class.getName();
	private static QdCrashHandler instance = null;

	private Thread.UncaughtExceptionHandler previous;

	public static synchronized QdCrashHandler getInstance() {
		if (instance == null) {
			instance = new QdCrashHandler();
		}
		return instance;
	}

	/** Installs the handler once; a later call finds it installed and does nothing. */
	public synchronized void init(Activity activity) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		ObvifenLoggerHelper.fatal(TAG, "crash in thread " + thread.getName() + ":\n" + Log.getStackTraceString(e));
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
