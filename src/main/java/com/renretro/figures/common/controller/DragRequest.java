/*
 * Wraps the pointer point, viewport, ctrl state and drawing state of a drag start into a
 * controller request; it adds no fields of its own, only the request type.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Viewport;

/**
 * Starts dragging the figure under the pointer (the pointer moved while pressed on a figure).
 */
public class DragRequest extends ControllerRequest {

	/**
	 * Creates the request.
	 */
	public DragRequest(Point2 controlPoint, Viewport viewport, boolean toggle, DrawingState region) {
		super(controlPoint, viewport, toggle, region);
	}
}
