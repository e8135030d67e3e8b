/*
 * Base of the main activities. It holds the reporting objects and the main layout's container
 * views for subclasses to fill, tells a debuggable build from a release one, and reads the default
 * shared preferences. initApp passes URL, identifier and user data to the VersionReporter
 * singleton.
 */
package com.telbero.android.lib.view;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbero.android.lib.controller.ErrorLogger;
import com.telbero.android.lib.controller.VersionReporter;
import com.telbero.android.lib.view.custom.container.SGPushOverlayContainer;
import com.telbero.android.lib.view.custom.container.SGSplashScreenContainer;

/**
 * Base of the main activities: reporting, the containers of the main layout and the preferences.
 */
public abstract class SGActivityAbstract extends FragmentActivity {

	/**
	 * Simple name of the runtime subclass, such as SGActivitySmartphone, not of this class.
	 */
	protected final String tag = this.getClass().getSimpleName();

	protected Thread.UncaughtExceptionHandler crashHandler;
	protected ErrorLogger errorLogger;
	protected VersionReporter versionReporter;

	protected FrameLayout mainContentContainer, navigationBarContainer, menuBarContainer;
	protected ViewGroup navigationBarAndContentContainer;
	protected SGSplashScreenContainer splashScreenContainer;
	protected SGPushOverlayContainer pushOverlayContainer;

	protected boolean isDebugMode() {
		// The flag comes from the manifest's debuggable attribute, which debug builds set.
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isApiLevelAtLeast(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	protected void initApp(String args, String userData, String version, boolean debug, boolean isTablet, String identifier, String url) {
		versionReporter = VersionReporter.getInstance(this);
		// init keeps a URL or identifier already in force, such as one the server dialog applied,
		// over these.
		versionReporter.init(url, identifier, userData);
	}

	protected int getIntPreference(String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, defaultValue);
	}

	protected String getStringPreference(String key) {
		// Null when the key is missing.
		return PreferenceManager.getDefaultSharedPreferences(this).getString(key, null);
	}
}
