/*
 * Carries what painting a rubber band's feedback needs: the current pointer in control
 * coordinates, the band's start in diagram coordinates, the viewport to convert between them, the
 * drawing state and the context to paint on.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Viewport;

/**
 * Paints the feedback of a rubber band in progress: the figures it would select are marked.
 */
public class FeedbackRequest extends ControllerRequest {

	/** Where the band started, in diagram coordinates. */
	public final Point2 dragSource;

	/** The context to paint on. */
	public final DrawingContext context;

	/**
	 * Creates the request.
	 * @param pendingPoint the current pointer position in control coordinates
	 * @param dragSource where the band started, in diagram coordinates
	 * @param viewport the viewport
	 * @param region the drawing state
	 * @param context the context to paint on
	 */
	public FeedbackRequest(Point2 pendingPoint, Point2 dragSource, Viewport viewport, DrawingState region,
			DrawingContext context) {
		// Toggle is always false, so the feedback never depends on ctrl.
		super(pendingPoint, viewport, false, region);
		this.dragSource = dragSource;
		this.context = context;
	}
}
