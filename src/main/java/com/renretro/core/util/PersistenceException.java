/*
 * An unchecked exception for failures while writing or reading diagram files, carrying a message
 * and the underlying cause.
 */
package com.renretro.core.util;

/**
 * A diagram file could not be written or read.
 */
public class PersistenceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 * @param cause the cause, or null
	 */
	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
