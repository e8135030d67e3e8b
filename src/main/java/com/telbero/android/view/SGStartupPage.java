/*
 * Entry activity that applies the same tablet test as the main activities. It starts either the
 * tablet or the smartphone activity and then finishes, so it does not stay on the back stack.
 */
package com.telbero.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.telbero.android.app17507.R;

public class SGStartupPage extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean isTabletBySize = screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		// Compatibility check for API Level 11
		boolean isTabletByVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		// With the non-short-circuit &, both operands are evaluated, but the result matches the &&
		// test used elsewhere.
		boolean isTabletByStructure = isTabletBySize & isTabletByVersion;
		boolean isTablet = isTabletByStructure & getResources().getBoolean(R.bool.isTabletApp);

		Intent intent;
		if (isTablet) {
			intent = new Intent(getBaseContext(), SGActivityTablet.class);
		} else {
			intent = new Intent(getBaseContext(), SGActivitySmartphone.class);
		}
		// Starting the target activity
		startTargetActivity(intent, null);
	}

	private void startTargetActivity(Intent intent, Bundle savedInstanceState) {
		if (null != intent) {
			// The request code 0 is used, and finish() follows immediately, so this page is closed
			// right after the target starts.
			startActivityForResult(intent, 0);
			finish();
		}
	}
}
