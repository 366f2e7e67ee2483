/*
 * Carries either a direction for moving the selection by keyboard or a single target to select and
 * reveal. The two constructors each set one of these fields and leave the other null.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.Direction;
import com.renretro.figures.common.drawing.util.DrawingState;

/**
 * A key stroke that moves the selection to the next row or box in a direction, or a request to
 * select and reveal one given element (a search match).
 */
public class NavigateRequest extends ControllerRequest {

	/** The direction to move in, or null when a target is given. */
	public final Direction direction;

	/** The element to select and reveal (a figure or a member row), or null. */
	public final Object target;

	/**
	 * Creates a request that moves the selection.
	 * @param direction the direction
	 * @param region the drawing state
	 */
	public NavigateRequest(Direction direction, DrawingState region) {
		// Keyboard navigation has no pointer point or viewport, so both are passed as null and
		// toggle as false.
		super(null, null, false, region);
		this.direction = direction;
		this.target = null;
	}

	/**
	 * Creates a request that selects and reveals an element.
	 * @param target a figure or a member row
	 * @param region the drawing state
	 */
	public NavigateRequest(Object target, DrawingState region) {
		// A null target here leaves both direction and target null.
		super(null, null, false, region);
		this.direction = null;
		this.target = target;
	}
}
