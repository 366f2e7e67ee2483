/*
 * Carries a hover position together with the figure already found under it, or null over empty
 * space; the other arguments go unchanged to the base request.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Viewport;

/**
 * The pointer rests on the diagram: shows feedback for the figure under it.
 */
public class HoverRequest extends ControllerRequest {

	/** The figure under the pointer, or null. */
	public final Figure box;

	/**
	 * Creates the request.
	 */
	public HoverRequest(Point2 controlPoint, Viewport viewport, boolean toggle, Figure box, DrawingState region) {
		super(controlPoint, viewport, toggle, region);
		this.box = box;
	}
}
