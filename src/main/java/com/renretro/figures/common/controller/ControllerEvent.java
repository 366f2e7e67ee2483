/*
 * Base for pointer events sent through the figures. It holds the pointer position and drawing
 * state as public, mutable fields. A tool can also leave a message for the user, which stays null
 * until set.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.messages.Message;

/**
 * A pointer event delivered to the figures and their tools; a figure that takes it sets
 * {@link #handled}, which stops it.
 */
public abstract class ControllerEvent extends Message {

	/** The drawing state the figure bounds are taken from. */
	public DrawingState region;

	/** The pointer position (diagram coordinates unless the event says otherwise). */
	public Point2 point;

	/**
	 * Set only through setMessage; it stays null when no tool sets one.
	 */
	private String message;

	/**
	 * Creates an event.
	 * @param point the pointer position
	 * @param region the drawing state
	 */
	protected ControllerEvent(Point2 point, DrawingState region) {
		this.point = point;
		this.region = region;
	}

	/**
	 * @return the pointer position
	 */
	public Point2 point() {
		// Returns the current field value, so a change made to point is seen here.
		return point;
	}

	/**
	 * Sets a message to show the user once the event has been handled (e.g. a warning).
	 * @param message the message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the message set by a tool, or null
	 */
	public String getMessage() {
		return message;
	}
}
