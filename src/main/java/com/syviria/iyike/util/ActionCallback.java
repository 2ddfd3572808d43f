package com.syviria.iyike.util;

/**
 * Results of a member action (mute) for the screen that asked for it.
 */
public interface ActionCallback {
	default void onShutUpCompleted() {
	}

	default void onMessage(String message) {
	}
}
