/*
 * Holds the start point of a drag and computes, for each later pointer position, the offset from
 * that start rounded to whole units.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.ViewportChange;

/**
 * Turns a pointer position during a drag into the move from the point where the drag started, in the
 * coordinates of that point (control coordinates for the drag image, diagram coordinates for the drop).
 */
public class DragTranslator {

	private final Point2 start;

	/**
	 * Creates a translator.
	 * @param start where the drag started
	 */
	public DragTranslator(Point2 start) {
		this.start = start;
	}

	/**
	 * @param point the current pointer position, in the coordinates of the start point
	 * @return the move from the start point to the given point, in whole units (figures sit on whole
	 *         diagram units, as they are saved)
	 */
	public ViewportChange translate(Point2 point) {
		// Each axis is rounded on its own with Math.round, so halves round up: start (10.2, 5) and
		// point (13.9, 4.4) give (3.7, -0.6), which becomes (4, -1), while -0.5 becomes 0.
		return new ViewportChange(Math.round(point.getX() - start.getX()), Math.round(point.getY() - start.getY()));
	}
}
