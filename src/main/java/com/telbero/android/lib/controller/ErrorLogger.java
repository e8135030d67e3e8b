/*
 * Prints every message to the Android log. When a message's priority reaches the level, which is
 * ERROR unless set, it also sends priority, tag and message to the report URL. post is shared with
 * the crash and version reporters and returns the Future of the queued send, which callers may
 * wait on.
 */
package com.telbero.android.lib.controller;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Writes messages to the Android log and sends those at or above the log level to the report URL.
 */
public class ErrorLogger {

	/**
	 * A single worker, so only one report is in flight at a time.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private static ErrorLogger instance;

	private String reportUrl;
	private int logLevel = Log.ERROR;

	public static synchronized ErrorLogger getInstance(Context context) {
		if (instance == null) {
			instance = new ErrorLogger();
		}
		return instance;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	public void log(int priority, String tag, String message) {
		Log.println(priority, tag, message);
		// Example at the default level: WARN (5) is only printed, while ERROR (6) is also sent.
		if (priority >= logLevel) {
			post(reportUrl, null, "priority", String.valueOf(priority), "tag", tag, "message", message);
		}
	}

	// Sends all reports in turn as HTTP form POSTs; a failure is logged through failureLogger at ERROR.
	static Future<?> post(final String url, final ErrorLogger failureLogger, final String... namesAndValues) {
		return executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder body = new StringBuilder();
					for (int i = 0; i < namesAndValues.length; i += 2) {
						// A null value goes out empty, as URLEncoder.encode can't take null.
						String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
						// Only values are encoded; pairs join with '&', as in
						// priority=6&tag=test&message=at+level.
						body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					int status = connection.getResponseCode();
					if (status >= 400) {
						throw new IOException("HTTP status " + status);
					}
				} catch (IOException e) {
					// log passes null here, so a failed error report is only printed, not reported
					// again.
					if (failureLogger != null) {
						failureLogger.log(Log.ERROR, "ErrorLogger", "report to " + url + " failed: " + e);
					} else {
						Log.w("ErrorLogger", "report to " + url + " failed: " + e);
					}
				}
			}
		});
	}
}
