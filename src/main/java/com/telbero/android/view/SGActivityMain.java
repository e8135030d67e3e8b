/*
 * Shared base for the smartphone and tablet main activities. onCreate installs crash reporting
 * outside debug mode and always configures error logging. It then decides on the tablet layout,
 * collects configuration resources and user data, and hands them to initApp before calling the
 * superclass onCreate. checkPushMessage reads the notification id from the current intent and
 * reports each newly opened id through versionReporter. Subclasses call it from onCreate, and
 * onNewIntent calls it when an existing instance is reused. reportAppVersion sends the installed
 * versionName, on startup and whenever onAppVersionRequest is called.
 */
package com.telbero.android.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telbero.android.app17507.R;
import com.telbero.android.callback.AppVersionListener;
import com.telbero.android.controller.provider.SGClientContentProvider;
import com.telbero.android.lib.controller.CrashHandler;
import com.telbero.android.lib.controller.ErrorLogger;
import com.telbero.android.lib.controller.VersionReporter;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.dialog.NavigationListener;

public class SGActivityMain extends SGActivityAbstract implements AppVersionListener, NavigationListener {

	/**
	 * Static, so it survives activity recreation and is shared by both subclasses. It holds only
	 * the last reported id: opening A, then B, then A again reports A twice.
	 */
	private static String openedNotificationId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Replaces the process-wide default uncaught-exception handler, but only in non-debug
		// builds.
		if (!isDebugMode()) {
			// Only enable Crash logging for production/release applications
			crashHandler = CrashHandler.getInstance(this);
			((CrashHandler) crashHandler).setReportUrl("https://api.vendor.example/applog/crash");
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		}
		// Setup ErrorLogger to report Errors to the app log
		// Error logger is always turned on
		errorLogger = ErrorLogger.getInstance(this);
		errorLogger.setReportUrl("https://api.vendor.example/applog/error");
		// Set the logLevel for tracking here.
		// the number is the representation of android.util.Log.e from ASSERT till VERBOSE
		errorLogger.setLogLevel(Log.ERROR);
		// Setting the correct layout (special tablet layouts)
		int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean isTabletBySize = screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		// Compatibility check for API Level 11
		boolean isTabletByStructure = isTabletBySize && SGActivityAbstract.isApiLevelAtLeast(Build.VERSION_CODES.HONEYCOMB);
		// Same three-part tablet test as the push service and the startup page.
		boolean isTablet = isTabletByStructure && getResources().getBoolean(R.bool.isTabletApp);
		boolean debug = getResources().getBoolean(R.bool.debug);
		String identifier = getResources().getString(R.string.appIdentifier);
		String url = getResources().getString(R.string.apiUrl);
		String userDataString = SGClientContentProvider.getUserData();
		String argsString = "testTesttest";
		String versionString = "1.1.5";
		// initApp runs before super.onCreate, so these values are already handed over when the
		// superclass onCreate runs; keep this order.
		this.initApp(argsString, userDataString, versionString, debug, isTablet, identifier, url);
		super.onCreate(savedInstanceState);
	}


	/**
	 * Check if the given intent contains a push event
	 *
	 * @return true if a not yet opened push notification was opened
	 */
	protected final boolean checkPushMessage() {
		boolean result = false;
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		if (null != extras) {
			String notificationId = extras.getString("telbero");
			if (null != notificationId) {
				boolean show = true;
				// Duplicates are detected only against the last opened id, not a full history.
				if (null != openedNotificationId) {
					if (notificationId.equals(openedNotificationId)) {
						show = false;
					}
				}
				if (show) {
					if (isDebugMode()) {
						Toast.makeText(this, "checkPushMessage => open push notification with notificationId: " + notificationId, Toast.LENGTH_LONG).show();
					}
					// Recorded before reporting, so a second check of the same intent, for example
					// a repeated onNewIntent, returns false and reports nothing.
					openedNotificationId = notificationId;
					versionReporter.openPushNotification(notificationId);
					result = true;
				}
			} else {
				// Reached when extras exist but hold no id, so the logged value is null here.
				Log.w(tag, "checkPushMessage => no notification found with id: " + notificationId);
			}
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * If the package lookup fails, appVersion stays null and is still passed to sendAppVersion.
	 * The reporter is created lazily when the field is still null.
	 */
	protected final void reportAppVersion() {
		String appVersion = null;
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (versionReporter == null)
			versionReporter = VersionReporter.getInstance(this);
		if (versionReporter != null)
			versionReporter.sendAppVersion(appVersion);
	}

	@Override
	public final void onAppVersionRequest() {
		reportAppVersion();
	}

	@Override
	public final void onBackRequested() {
		// Execute the onBackPressed() method of the calling super class.
		onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is required because checkPushMessage reads getIntent(); without it, the
		// original launch intent would be checked instead of the new one.
		setIntent(intent);
		checkPushMessage();
	}
}
