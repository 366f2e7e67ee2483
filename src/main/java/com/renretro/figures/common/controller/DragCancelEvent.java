/*
 * Signals a drag that ends without a drop; it passes no pointer point and no drawing state to the
 * base event.
 */
package com.renretro.figures.common.controller;

/**
 * Cancels a drag in progress: the dragged figures stay where they were.
 */
public class DragCancelEvent extends ControllerEvent {

	/**
	 * Creates the event.
	 */
	public DragCancelEvent() {
		super(null, null);
	}
}
