/*
 * Hands progress text to StatusLine and returns at once; the message appears later on the UI
 * thread.
 */
package com.renretro.core.util;

/**
 * Reports the progress of background work to the user.
 */
public final class ProgressReporter {

	private ProgressReporter() {
	}

	/**
	 * Shows the message in the status line; may be called from any thread.
	 */
	public static void report(String message) {
		StatusLine.show(message);
	}
}
