/*
 * A singleton that sends two reports through ErrorLogger.post to the API URL and logs failed ones
 * through the shared ErrorLogger. One report carries the app version with identifier and user
 * data; the other carries the id of an opened notification. The identifier is static, so
 * setAppIdentifier works before any instance exists.
 */
package com.telbero.android.lib.controller;

import android.content.Context;

/**
 * Reports the app version and opened push notifications to the API server.
 */
public class VersionReporter {

	private static VersionReporter instance;
	private static String appIdentifier;

	private final ErrorLogger errorLogger;
	private String apiUrl;
	private String userData;

	private VersionReporter(Context context) {
		errorLogger = ErrorLogger.getInstance(context);
	}

	public static synchronized VersionReporter getInstance(Context context) {
		if (instance == null) {
			instance = new VersionReporter(context);
		}
		return instance;
	}

	// Keeps a URL and identifier already in force, such as ones that a debug start applied.
	public void init(String url, String identifier, String userData) {
		if (apiUrl == null) {
			apiUrl = url;
		}
		if (appIdentifier == null) {
			appIdentifier = identifier;
		}
		// Unlike URL and identifier, user data is replaced by every init, null included.
		this.userData = userData;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public static void setAppIdentifier(String identifier) {
		appIdentifier = identifier;
	}

	public void sendAppVersion(String version) {
		ErrorLogger.post(apiUrl, errorLogger, "action", "appVersion", "appIdentifier", appIdentifier, "version", version, "userData", userData);
	}

	public void openPushNotification(String notificationId) {
		ErrorLogger.post(apiUrl, errorLogger, "action", "openPushNotification", "appIdentifier", appIdentifier, "notificationId", notificationId);
	}
}
