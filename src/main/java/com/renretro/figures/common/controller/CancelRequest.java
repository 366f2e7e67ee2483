/*
 * Creates an Escape request. It carries no point, viewport or drawing state, so its modelPoint is
 * null.
 */
package com.renretro.figures.common.controller;

/**
 * Escape: cancels a drag in progress, otherwise clears the overlay or the selection.
 */
public class CancelRequest extends ControllerRequest {

	/**
	 * Creates the request.
	 */
	public CancelRequest() {
		super(null, null, false, null);
	}
}
