package com.telbero.android.lib.push;

/**
 * Marks a component that handles incoming push messages.
 */
public interface PushHandler {
}
