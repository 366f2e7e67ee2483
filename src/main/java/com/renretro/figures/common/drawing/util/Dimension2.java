/*
 * A Size subtype for offsets and extents, with a shared zero instance and no behaviour of its own.
 */
package com.renretro.figures.common.drawing.util;

/**
 * A width and height used as an offset or extent (a {@link Size}).
 */
public class Dimension2 extends Size {

	/** A zero size. */
	public static final Dimension2 ZERO = new Dimension2(0, 0);

	/**
	 * Creates a size.
	 * @param width the width
	 * @param height the height
	 */
	public Dimension2(double width, double height) {
		super(width, height);
	}
}
