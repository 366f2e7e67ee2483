/*
 * Creates a double-click request. All arguments go unchanged to the base request; the point is in
 * control pixels and is mapped through the viewport.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Viewport;

/**
 * A double click: opens the type or member under the pointer in the Java editor.
 */
public class DoubleClickRequest extends ControllerRequest {

	/**
	 * Creates the request.
	 */
	public DoubleClickRequest(Point2 controlPoint, Viewport viewport, boolean toggle, DrawingState region) {
		// No state of its own is added; the request type alone marks the double click.
		super(controlPoint, viewport, toggle, region);
	}
}
