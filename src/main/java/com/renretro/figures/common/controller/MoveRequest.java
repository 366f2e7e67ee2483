/*
 * Carries the release that ends a drag: the pointer in control coordinates, the viewport that maps
 * it, and the drag's start in diagram coordinates, from which the move of the dragged figures
 * follows.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Viewport;

/**
 * The release that ends a drag: the dragged figures are moved by the drag, as one undoable command.
 */
public class MoveRequest extends ControllerRequest {

	/** Where the drag started, in diagram coordinates. */
	public final Point2 dragSource;

	/**
	 * Creates the request.
	 */
	public MoveRequest(Point2 controlPoint, Viewport viewport, boolean toggle, Point2 dragSource, DrawingState region) {
		super(controlPoint, viewport, toggle, region);
		this.dragSource = dragSource;
	}
}
