/*
 * Region with the same four-number constructor and no extra behaviour; all geometry and equality
 * come from Region and Rect.
 */
package com.renretro.figures.common.drawing.util;

/**
 * A rectangle given by position and size, used when drawing directly to an
 * export canvas.
 */
public class Rect2 extends Region {

	/**
	 * Creates a rectangle.
	 * @param x the left edge
	 * @param y the top edge
	 * @param width the width
	 * @param height the height
	 */
	public Rect2(double x, double y, double width, double height) {
		super(x, y, width, height);
	}
}
