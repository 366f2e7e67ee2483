/*
 * Base for diagram input requests. It holds the pointer in control pixels together with the
 * viewport that maps it, the toggle flag and the drawing state, all fixed at construction.
 * modelPoint converts the pointer to diagram coordinates only when both the point and the viewport
 * are present.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Viewport;

/**
 * A request made from mouse or key input on the diagram. The canvas turns it into events for the
 * figures and a result (see <code>DiagramCanvas.execute</code>).
 */
public abstract class ControllerRequest {

	/** The pointer position in control (pixel) coordinates, or null. */
	public final Point2 controlPoint;

	/** The viewport that maps the control point to the diagram, or null. */
	public final Viewport viewport;

	/** Whether ctrl (or command) was held: toggle the selection instead of replacing it. */
	public final boolean toggle;

	/** The drawing state the figure bounds are taken from. */
	public final DrawingState region;

	/**
	 * Creates a request.
	 * @param controlPoint the pointer position in control coordinates, or null
	 * @param viewport the viewport, or null
	 * @param toggle whether ctrl was held
	 * @param region the drawing state
	 */
	protected ControllerRequest(Point2 controlPoint, Viewport viewport, boolean toggle, DrawingState region) {
		// All four fields are final; a request never changes after it is built.
		this.controlPoint = controlPoint;
		this.viewport = viewport;
		this.toggle = toggle;
		this.region = region;
	}

	/**
	 * @return the pointer position in diagram coordinates, or null if the request has none.
	 */
	public Point2 modelPoint() {
		// Requests made without a pointer or viewport, such as CancelRequest or an unrevealed
		// SearchMatch, yield null here, so callers must handle a missing position.
		if (controlPoint == null || viewport == null) {
			return null;
		}
		// Converted on every call, through the viewport held by this request.
		return viewport.toModel(controlPoint);
	}
}
