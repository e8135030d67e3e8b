/*
 * Logs each start, resume, pause, stop and destroy of one host activity at DEBUG through
 * ErrorLogger, as the host's class name and the event, and ignores callbacks for other activities.
 * Once registered with the Application, it removes itself when the host is destroyed, so it stops
 * holding the host.
 */
package com.telbero.android.lib.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs its host's lifecycle through ErrorLogger, and unregisters itself when the host is destroyed.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	private final Activity host;

	public ActivityLifecycleTracker(Activity host) {
		this.host = host;
	}

	private void track(Activity activity, String event) {
		// Identity test, because the Application reports every activity's lifecycle to each
		// registered callback.
		if (activity == host) {
			ErrorLogger.getInstance(host).log(Log.DEBUG, "ActivityLifecycleTracker", host.getClass().getSimpleName() + " " + event);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		track(activity, "started");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		track(activity, "resumed");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		track(activity, "paused");
	}

	@Override
	public void onActivityStopped(Activity activity) {
		track(activity, "stopped");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Logged before unregistering, so destroyed is always the last entry.
		track(activity, "destroyed");
		if (activity == host) {
			host.getApplication().unregisterActivityLifecycleCallbacks(this);
		}
	}
}
