/*
 * Extends the context with what only a painting device offers: the theme it paints, a box outline
 * and the release of its resources.
 */
package com.renretro.figures.common.drawing.util;

import com.renretro.model.common.util.PrimitiveRGB;

/**
 * A {@link DrawingContext} that paints on a device: the screen, an image, a
 * printer page or a file.
 */
public interface DrawingCanvas extends DrawingContext {

	/**
	 * Redeclaring drawLine without a body makes it abstract again, so every canvas must implement
	 * it rather than inherit the empty default.
	 */
	@Override
	void drawLine(Point2 a, Point2 b, int lineWidth, PrimitiveRGB color, int alpha);

	/** @return the layout state this canvas paints, as given to it. */
	Theme getTheme();

	/** Draws the outline of a figure's box (printers may skip it). */
	void drawBoxOutline(Bounds2 box, PrimitiveRGB color);

	/** Releases the resources of this canvas. */
	void dispose();
}
