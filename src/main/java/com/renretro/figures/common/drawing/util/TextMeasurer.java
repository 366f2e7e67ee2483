/*
 * measureFor chooses a measuring method by the style's runtime type. The two typed methods default
 * to a zero extent, so a subclass measures only for the style kind it overrides.
 */
package com.renretro.figures.common.drawing.util;

/**
 * Measures text for a device. A subclass overrides the method for the style
 * it measures with: {@link #measure} for a {@link ScaleTransform} (printer),
 * {@link #measureText} for a {@link FontStyle}; the other one measures nothing.
 */
public abstract class TextMeasurer {

	/**
	 * Measures a text for a printer scale.
	 * @param text the text
	 * @param fontSize the font size relative to the base font
	 * @param bold whether bold
	 * @param italic whether italic
	 * @param scale the scale and base font
	 * @return the extent in model units.
	 */
	public Dimension2 measure(String text, int fontSize, boolean bold, boolean italic, ScaleTransform scale) {
		return Dimension2.ZERO;
	}

	/**
	 * Measures a text for an unscaled style.
	 * @param text the text
	 * @param fontSize the font size relative to the base font
	 * @param bold whether bold
	 * @param italic whether italic
	 * @param style the base font
	 * @return the extent in model units.
	 */
	public TextBounds measureText(String text, int fontSize, boolean bold, boolean italic, FontStyle style) {
		return new TextBounds(0, 0);
	}

	/**
	 * Measures a text with whichever style is given.
	 * @return the extent in model units.
	 */
	public Size measureFor(String text, int fontSize, boolean bold, boolean italic, Style style) {
		// ScaleTransform is tested first, so a printer scale reaches measure.
		if (style instanceof ScaleTransform)
			return measure(text, fontSize, bold, italic, (ScaleTransform) style);
		if (style instanceof FontStyle)
			return measureText(text, fontSize, bold, italic, (FontStyle) style);
		// Any other style, such as a Viewport, is copied into a FontStyle with its origin and base
		// font, so its zoom plays no part in the measurement; a null style is passed on as null.
		return measureText(text, fontSize, bold, italic, style == null ? null
				: new FontStyle(style.getOrigin(), style.getFontName(), style.getFontSize()));
	}
}
