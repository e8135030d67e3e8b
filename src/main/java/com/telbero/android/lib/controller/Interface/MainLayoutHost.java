package com.telbero.android.lib.controller.Interface;

/**
 * Marks an activity that hosts the main layout and binds its containers.
 */
public interface MainLayoutHost {
}
