/*
 * Normalizes two corners into a region: left and top come from the minima and extents from
 * absolute differences, so corners (5,1) and (2,4) give (2,1) 3x3.
 */
package com.renretro.figures.common.drawing.util;

/**
 * The region spanned by two corner points given in any order (e.g. the two
 * ends of a mouse drag).
 */
public class PointSpan extends Region {

	/**
	 * Creates the region spanned by two points.
	 * @param a one corner
	 * @param b the opposite corner
	 */
	public PointSpan(Point2 a, Point2 b) {
		super(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
				Math.abs(b.getX() - a.getX()), Math.abs(b.getY() - a.getY()));
	}
}
