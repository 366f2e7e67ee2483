/*
 * Creates the request for the release that ends a rubber band. The current pointer is stored in
 * control pixels, while the band's start point is already stored in diagram coordinates.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Viewport;

/**
 * The release that ends a rubber band drawn from empty space: selects the figures in the band, or
 * clears the selection when the band is empty.
 */
public class CreateRequest extends ControllerRequest {

	/** Where the band started, in diagram coordinates. */
	public final Point2 dragSource;

	/**
	 * Creates the request.
	 */
	public CreateRequest(Point2 controlPoint, Viewport viewport, boolean toggle, Point2 dragSource, DrawingState region) {
		// Only controlPoint goes through the viewport; dragSource is stored as given.
		super(controlPoint, viewport, toggle, region);
		// Already in diagram coordinates, so it must not be passed through viewport.toModel again.
		this.dragSource = dragSource;
	}
}
