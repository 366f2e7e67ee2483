/*
 * Creates a click request. The parameter named region is the drawing state that figure bounds are
 * read from; toggle is true when the click should toggle the selection.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Viewport;

/**
 * A click (press and release without moving): selects what is under the pointer, or clears the selection on empty space.
 */
public class ClickRequest extends ControllerRequest {

	/**
	 * Creates the request.
	 */
	public ClickRequest(Point2 controlPoint, Viewport viewport, boolean toggle, DrawingState region) {
		// Everything is passed through unchanged; the point is in control coordinates.
		super(controlPoint, viewport, toggle, region);
	}
}
