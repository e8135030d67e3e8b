/*
 * Lets a dialog ask its host activity to send the version report.
 */
package com.telbero.android.callback;

/**
 * Implemented by an activity that can report the app version when asked.
 */
public interface AppVersionListener {

	void onAppVersionRequest();
}
