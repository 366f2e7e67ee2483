/*
 * Narrows Rect results to Region: expand and union wrap the inherited result through of, and the
 * translating methods build new regions.
 */
package com.renretro.figures.common.drawing.util;

/**
 * A rectangle covered by figures or shown on screen; the rectangle type the
 * figures, the viewport and the drawing states exchange.
 */
public class Region extends Rect {

	/**
	 * Creates a region.
	 * @param x the left edge
	 * @param y the top edge
	 * @param width the width
	 * @param height the height
	 */
	public Region(double x, double y, double width, double height) {
		super(x, y, width, height);
	}

	/**
	 * Creates a region.
	 * @param origin the top left corner
	 * @param size the size
	 */
	public Region(Point2 origin, Size size) {
		super(origin, size);
	}

	/** @return the given rectangle as a region. */
	public static Region of(Rect r) {
		// Returns the same object when it is already a Region, otherwise a copy with the same
		// numbers.
		return r instanceof Region ? (Region) r : new Region(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	@Override
	public Region expand(double margin) {
		return of(super.expand(margin));
	}

	@Override
	public Region union(Rect r) {
		return of(super.union(r));
	}

	/** @return this region moved by (dx, dy). */
	public Region translate(double dx, double dy) {
		// The size is unchanged: (0,0) 10x10 moved by (5,-2) becomes (5,-2) 10x10.
		return new Region(getX() + dx, getY() + dy, getWidth(), getHeight());
	}

	/** @return this region with its top left corner at p. */
	public Region moveTo(Point2 p) {
		// Keeps the width and height and replaces only the top left corner.
		return new Region(p, getSize());
	}
}
