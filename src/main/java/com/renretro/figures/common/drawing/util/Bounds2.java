/*
 * Keeps the Region rectangle but returns its own type from expand.
 */
package com.renretro.figures.common.drawing.util;

/**
 * The bounding box of a laid out diagram in model units (see
 * {@link DiagramLayout#getBounds()}).
 */
public class Bounds2 extends Region {

	/**
	 * Creates bounds.
	 * @param x the left edge
	 * @param y the top edge
	 * @param width the width
	 * @param height the height
	 */
	public Bounds2(double x, double y, double width, double height) {
		super(x, y, width, height);
	}

	@Override
	public Bounds2 expand(double margin) {
		// Grows every side by the margin: (0, 0, 10, 4) with margin 2 becomes (-2, -2, 14, 8), and
		// a negative margin shrinks the box.
		return new Bounds2(getX() - margin, getY() - margin, getWidth() + 2 * margin, getHeight() + 2 * margin);
	}
}
