/*
 * Carries a pointer move during a figure drag with the drag's start point given twice: in diagram
 * coordinates for moving the figures, and in control coordinates for the offset against the
 * current pointer.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Viewport;

/**
 * A pointer move while a figure is dragged: the dragged figures follow the pointer.
 */
public class ResizeRequest extends ControllerRequest {

	/** Where the drag started, in diagram coordinates. */
	public final Point2 dragSource;

	/** Where the drag started, in control coordinates. */
	public final Point2 anchor;

	/**
	 * Creates the request.
	 */
	public ResizeRequest(Point2 controlPoint, Viewport viewport, boolean toggle, Point2 dragSource, Point2 anchor,
			DrawingState region) {
		super(controlPoint, viewport, toggle, region);
		this.dragSource = dragSource;
		this.anchor = anchor;
	}
}
