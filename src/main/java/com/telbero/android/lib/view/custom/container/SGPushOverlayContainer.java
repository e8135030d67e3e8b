/*
 * A FrameLayout that adds no behaviour; its attribute-taking constructor is the one layout
 * inflation calls, so a layout file can declare it.
 */
package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of the main layout that holds push message overlays.
 */
public class SGPushOverlayContainer extends FrameLayout {

	public SGPushOverlayContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
