/*
 * Builds a rubber band from two opposite corners and tests figure bounds against it; the drawing
 * state travels with it so the receiver can look up each figure's bounds.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.PointSpan;
import com.renretro.figures.common.drawing.util.Rect;

/**
 * A rubber band: the figures it covers are added to the selection.
 */
public class RouteResult extends ControllerResult {

	/** The band, in diagram coordinates. */
	public final PointSpan band;

	/** The drawing state the figure bounds are taken from. */
	public final DrawingState region;

	/**
	 * Creates the result.
	 * @param from one corner of the band, in diagram coordinates
	 * @param to the opposite corner
	 * @param region the drawing state
	 */
	public RouteResult(Point2 from, Point2 to, DrawingState region) {
		this.band = new PointSpan(from, to);
		this.region = region;
	}

	/**
	 * @param bounds the bounds of a figure
	 * @return whether the band covers the figure (they overlap)
	 */
	public boolean covers(Rect bounds) {
		// A figure with null bounds is never covered; otherwise any overlap reported by the band's
		// intersects counts, so a figure only partly inside the band is covered too.
		return bounds != null && band.intersects(bounds);
	}
}
