/*
 * Dimension2 with the same constructor; Point2.add accepts this type to move a point by its width
 * and height.
 */
package com.renretro.figures.common.drawing.util;

/**
 * A width and height used as an offset (a {@link Dimension2}).
 */
public class Size2 extends Dimension2 {

	/**
	 * Creates an offset.
	 * @param width the horizontal offset
	 * @param height the vertical offset
	 */
	public Size2(double width, double height) {
		super(width, height);
	}
}
