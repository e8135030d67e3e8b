/*
 * Shows an OK and Cancel dialog over the d_server_config layout, and this fragment handles both
 * buttons in onClick. The host activity must implement NavigationListener and AppVersionListener,
 * or the casts in onClick throw ClassCastException.
 */
package com.telbero.android.lib.view.custom.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telbero.android.app17507.R;
import com.telbero.android.callback.AppVersionListener;
import com.telbero.android.lib.controller.VersionReporter;

/**
 * Debug builds: asks for the API server URL, the app identifier and whether to ask again at start.
 */
public class ServerConfigDialog extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * The inflated layout, kept so onClick can read its fields; null until onCreateDialog runs.
	 */
	private View view;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		view = getActivity().getLayoutInflater().inflate(R.layout.d_server_config, null);
		return new AlertDialog.Builder(getActivity()).setTitle("Server configuration").setView(view)
				.setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, this).create();
	}

	// OK stores and applies the values, then asks for the version report; Cancel asks to go back.
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			((NavigationListener) getActivity()).onBackRequested();
			return;
		}
		// An empty field is stored as empty, but through the apply methods it changes nothing in
		// force.
		String url = ((EditText) view.findViewById(R.id.etApiServerUrl)).getText().toString();
		String identifier = ((EditText) view.findViewById(R.id.etAppIdentifier)).getText().toString();
		boolean showAtStart = ((CheckBox) view.findViewById(R.id.cbShowServerConfigDialog)).isChecked();
		// The checkbox is stored as an int, 1 or 0, rather than a boolean; commit writes before
		// returning.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("sg_api_server_url", url)
				.putString("sg_app_identifier", identifier).putInt("show_server_config_dialog", showAtStart ? 1 : 0).commit();
		// Applied before the report request, so that report goes to the new URL under the new
		// identifier.
		applyApiServerUrl(getActivity(), url);
		applyAppIdentifier(identifier);
		((AppVersionListener) getActivity()).onAppVersionRequest();
	}

	// An empty or missing value keeps the one in force.
	public static void applyApiServerUrl(Context context, String url) {
		if (!TextUtils.isEmpty(url)) {
			VersionReporter.getInstance(context).setApiUrl(url);
		}
	}

	/**
	 * Static like the identifier field, so it needs no context or instance.
	 */
	public static void applyAppIdentifier(String identifier) {
		if (!TextUtils.isEmpty(identifier)) {
			VersionReporter.setAppIdentifier(identifier);
		}
	}
}
