/*
 * Adds nothing to Style: the constructor passes origin and font through, so conversions stay
 * identity, and TextMeasurer.measureFor picks measureText for instances of this type.
 */
package com.renretro.figures.common.drawing.util;

/**
 * An unscaled {@link Style}: a base font and an origin, one model unit per
 * device unit (used to draw and measure outside an editor).
 */
public class FontStyle extends Style {

	/**
	 * Creates a font style.
	 * @param origin the diagram point at the device's top left corner
	 * @param fontName the base font name
	 * @param fontSize the base font size in points
	 */
	public FontStyle(Point2 origin, String fontName, int fontSize) {
		super(origin, fontName, fontSize);
	}
}
