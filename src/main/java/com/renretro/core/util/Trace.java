/*
 * Prints messages to standard output only while Platform.inDebugMode() is true; otherwise a call
 * does nothing beyond the caller building the string.
 */
package com.renretro.core.util;

import org.eclipse.core.runtime.Platform;

/**
 * Debug tracing, printed only when the platform runs in debug mode (-debug).
 */
public final class Trace {

	private Trace() {
	}

	/**
	 * Prints the message in debug mode.
	 */
	public static void log(String message) {
		if (Platform.inDebugMode()) {
			System.out.println(message);
		}
	}
}
