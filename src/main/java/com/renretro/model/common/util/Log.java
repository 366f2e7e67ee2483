/*
 * Sends errors and warnings to the platform log as Status entries tagged with the symbolic name of
 * the bundle that loaded this class. Errors take a caller-chosen code and an optional cause, while
 * warnings always use code 0 and no cause.
 */
package com.renretro.model.common.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

/**
 * Writes errors and warnings to the platform log; each error carries a code unique to its place
 * in the code.
 */
public final class Log {

	private Log() {
	}

	/**
	 * Logs an error.
	 */
	public static void error(String message, int code) {
		error(null, message, code);
	}

	/**
	 * Logs an error with its cause.
	 */
	public static void error(Throwable t, String message, int code) {
		log(IStatus.ERROR, message, code, t);
	}

	/**
	 * Logs a warning.
	 */
	public static void warning(String message) {
		log(IStatus.WARNING, message, 0, null);
	}

	/**
	 * The bundle id and the log are looked up again on every call rather than kept.
	 */
	private static void log(int severity, String message, int code, Throwable t) {
		String id = FrameworkUtil.getBundle(Log.class).getSymbolicName();
		Platform.getLog(Log.class).log(new Status(severity, id, code, message, t));
	}
}
