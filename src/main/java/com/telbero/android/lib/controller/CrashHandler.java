/*
 * A singleton uncaught-exception handler. getInstance records the default handler in force unless
 * that handler is already this one. uncaughtException posts the stack trace as form field
 * stackTrace, waits up to ten seconds, then passes the exception to the recorded handler, if there
 * is one.
 */
package com.telbero.android.lib.controller;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Sends the stack trace of an uncaught exception to the report URL, then hands the exception on to
 * the handler that was the default before this one.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private String reportUrl;

	public static synchronized CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler();
		}
		// Recording itself would make uncaughtException hand the exception to itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != instance) {
			instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		return instance;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Waits for the report, as the default handler usually ends the process.
			ErrorLogger.post(reportUrl, null, "stackTrace", Log.getStackTraceString(ex)).get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			Log.w("CrashHandler", "crash report not sent: " + e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
