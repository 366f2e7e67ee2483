/*
 * Pairs a diagram point with the drawing state whose stored figure bounds a hit test compares it
 * against; both fields are public and can be changed after construction.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;

/**
 * A position to find figures near.
 */
public class HitQuery {

	/** The position, in diagram coordinates. */
	public Point2 point;

	/** The drawing state the figure bounds are taken from. */
	public DrawingState region;

	/**
	 * Creates a query.
	 * @param point the position
	 * @param region the drawing state
	 */
	public HitQuery(Point2 point, DrawingState region) {
		this.point = point;
		this.region = region;
	}
}
