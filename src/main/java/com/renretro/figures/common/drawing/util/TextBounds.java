/*
 * Size made from a measured width and height, with no location; TextMeasurer.measureText returns
 * it.
 */
package com.renretro.figures.common.drawing.util;

/**
 * The extent of a measured text (a {@link Size}).
 */
public class TextBounds extends Size {

	/**
	 * Creates a text extent.
	 * @param width the width of the text
	 * @param height the height of the text
	 */
	public TextBounds(double width, double height) {
		super(width, height);
	}
}
