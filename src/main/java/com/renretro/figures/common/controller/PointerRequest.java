/*
 * Carries a pointer position for a hit test; the hit flag starts false and is set by whoever finds
 * a figure under the point, so the caller reads it after sending.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Viewport;

/**
 * Asks whether something that can be clicked or dragged is under the pointer (for the cursor shape).
 */
public class PointerRequest extends ControllerRequest {

	/** Set when a figure is under the pointer. */
	public boolean hit;

	/**
	 * Creates the request.
	 */
	public PointerRequest(Point2 controlPoint, Viewport viewport, boolean toggle, DrawingState region) {
		super(controlPoint, viewport, toggle, region);
	}
}
