/*
 * Carries no extra data; Style.toPixels creates it from two rounded device dimensions, marking the
 * values as whole pixels.
 */
package com.renretro.figures.common.drawing.util;

/**
 * A size in device pixels, as computed by {@link Viewport#toPixels(Size)}.
 */
public class PixelSize extends Size {

	/**
	 * Creates a pixel size.
	 * @param width the width in pixels
	 * @param height the height in pixels
	 */
	public PixelSize(double width, double height) {
		super(width, height);
	}
}
