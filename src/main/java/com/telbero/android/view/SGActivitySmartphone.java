/*
 * Smartphone variant of the main activity. After the base onCreate has done the app-wide setup, it
 * inflates the phone layout and binds the inherited container fields to its views. It then handles
 * a push that launched it and registers a lifecycle tracker. In debug mode it may show the server
 * configuration dialog instead of reporting the app version.
 */
package com.telbero.android.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbero.android.app17507.R;
import com.telbero.android.lib.controller.ActivityLifecycleTracker;
import com.telbero.android.lib.controller.Interface.MainLayoutHost;
import com.telbero.android.lib.view.custom.container.SGPushOverlayContainer;
import com.telbero.android.lib.view.custom.container.SGSplashScreenContainer;
import com.telbero.android.lib.view.custom.dialog.ServerConfigDialog;

public class SGActivitySmartphone extends SGActivityMain implements MainLayoutHost {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first: the base onCreate performs the logger setup and initApp.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_smartphone_main_layout);

		mainContentContainer = (FrameLayout) this.findViewById(R.id.flMainContentSmartphone);
		navigationBarContainer = (FrameLayout) this.findViewById(R.id.flNavigationBarSmartphone);
		menuBarContainer = (FrameLayout) this.findViewById(R.id.flMenuBarSmartphone);
		navigationBarAndContentContainer = (ViewGroup) this.findViewById(R.id.navigationBarAndContentContainerSmartphone);
		splashScreenContainer = (SGSplashScreenContainer) this.findViewById(R.id.sgSplashScreenContainerSmartphone);
		pushOverlayContainer = (SGPushOverlayContainer) this.findViewById(R.id.sgPushOverlayContainerSmartphone);
		// Handles a fresh start from a notification; an already running instance gets the id
		// through onNewIntent instead.
		checkPushMessage();
		// Register activity lifecycle watcher
		getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));

		//================
		// TEST STUFF!!!!!
		//================
		if (isDebugMode()) {
			boolean showDialog = getIntPreference("show_server_config_dialog", 1) == 1;
			// The preference defaults to 1 when unset. The dialog shows only on first creation,
			// because after recreation savedInstanceState is non-null and the stored server URL
			// and app identifier are applied instead.
			if (showDialog && savedInstanceState == null) {
				FragmentManager manager = getSupportFragmentManager();
				ServerConfigDialog serverConfigDialog = new ServerConfigDialog();
				serverConfigDialog.show(manager, "SGServerConfigDialog");
				// Returning here skips reportAppVersion for this creation.
				return;
			} else {
				String api = getStringPreference("sg_api_server_url");
				ServerConfigDialog.applyApiServerUrl(this, api);
				String appId = getStringPreference("sg_app_identifier");
				ServerConfigDialog.applyAppIdentifier(appId);
			}
		}
		// Always reached in release builds; in debug builds only when the dialog was not shown.
		reportAppVersion();
	}
}
