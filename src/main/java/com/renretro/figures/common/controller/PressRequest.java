/*
 * Carries a mouse press to the figures; consumed starts false, and if it is still false once the
 * figures have seen the press, the press falls to the canvas as the start of a rubber band.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Viewport;

/**
 * A mouse press: sent to the figures, which may take it (a press on a figure) or leave it (a rubber band starts).
 */
public class PressRequest extends ControllerRequest {

	/** Set when a figure took the press. */
	public boolean consumed;

	/**
	 * Creates the request.
	 */
	public PressRequest(Point2 controlPoint, Viewport viewport, boolean toggle, DrawingState region) {
		super(controlPoint, viewport, toggle, region);
	}
}
