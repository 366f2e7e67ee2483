/*
 * Adds no behaviour to Region; the subtype only marks a rectangle meant for repainting and passes
 * the four values on unchanged.
 */
package com.renretro.figures.common.drawing.util;

/**
 * A rectangle to repaint, in diagram or device coordinates.
 */
public class Bounds extends Region {

	/**
	 * Creates bounds.
	 * @param x the left edge
	 * @param y the top edge
	 * @param width the width
	 * @param height the height
	 */
	public Bounds(double x, double y, double width, double height) {
		super(x, y, width, height);
	}
}
