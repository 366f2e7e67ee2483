package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.ViewportChange;

/**
 * Turns a pointer position during a drag into the move from the point where the drag started.
 */
public class DragTranslator {

	private final Point2 start;

	private final double scale;

	/**
	 * Creates a translator.
	 * @param start where the drag started
	 * @param scale pixels per diagram unit of the view the drag is made in
	 */
	public DragTranslator(Point2 start, double scale) {
		this.start = start;
		this.scale = scale;
	}

	/**
	 * @param point the current pointer position, in the coordinates of the start point
	 * @return the move from the start point to the given point
	 */
	public ViewportChange translate(Point2 point) {
		return new ViewportChange(point.getX() - start.getX(), point.getY() - start.getY(), scale);
	}
}
