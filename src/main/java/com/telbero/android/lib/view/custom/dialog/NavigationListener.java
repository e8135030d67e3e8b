/*
 * Lets a dialog ask its host activity to go back, as Cancel does.
 */
package com.telbero.android.lib.view.custom.dialog;

/**
 * Implemented by an activity that a dialog can ask to go back.
 */
public interface NavigationListener {

	void onBackRequested();
}
