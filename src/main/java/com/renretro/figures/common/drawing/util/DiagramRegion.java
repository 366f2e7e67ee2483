/*
 * A rectangle in miniature-view coordinates that can be moved or scaled around its centre, each
 * operation returning a new region.
 */
package com.renretro.figures.common.drawing.util;

/**
 * A region projected into the control coordinates of a miniature view (see
 * {@link Viewport#project(Region)}).
 */
public class DiagramRegion extends Region {

	/**
	 * Creates a region.
	 * @param x the left edge
	 * @param y the top edge
	 * @param width the width
	 * @param height the height
	 */
	public DiagramRegion(double x, double y, double width, double height) {
		super(x, y, width, height);
	}

	/** @return this region moved by d. */
	public DiagramRegion translate(Dimension2 d) {
		// The width of d moves x and its height moves y; the size is unchanged.
		return new DiagramRegion(getX() + d.getWidth(), getY() + d.getHeight(), getWidth(), getHeight());
	}

	/** @return this region scaled by f around its centre. */
	public DiagramRegion scale(double f) {
		double w = getWidth() * f;
		double h = getHeight() * f;
		// The centre stays put: (0, 0, 10, 20) scaled by 0.5 has centre (5, 10) and size 5 by 10,
		// so it becomes (2.5, 5, 5, 10).
		return new DiagramRegion(getCenter().getX() - w / 2, getCenter().getY() - h / 2, w, h);
	}
}
