/*
 * Carries only a message; ModelChecker.collect and countClasses throw it with the exceeded limit
 * as that message.
 */
package com.renretro.model.api.util;

/**
 * Thrown when a selection holds more types than the given limit.
 */
public class ModelException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            what went wrong.
	 */
	public ModelException(String message) {
		super(message);
	}
}
