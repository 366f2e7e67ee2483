/*
 * Measures a text's width and height for a base font on a throwaway 1×1 off-screen image, using
 * the fonts from DiagramFonts.forPrinter. Each call makes and releases its own image and GC, so
 * callers need no setup or disposal.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.figures.common.drawing.util.FontStyle;
import com.renretro.figures.common.drawing.util.TextBounds;
import com.renretro.structureviews.diagram.DiagramFonts;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Measures text unscaled (one pixel per model unit) for a {@link FontStyle},
 * on an off-screen image.
 */
public class FontMeasurer {

	/**
	 * Measures a text.
	 * @param text the text
	 * @param fontSize the font size relative to the base font
	 * @param bold whether bold
	 * @param italic whether italic
	 * @param style the base font
	 * @return the extent in model units.
	 */
	public TextBounds measureText(String text, int fontSize, boolean bold, boolean italic, FontStyle style) {
		Image image = new Image(Display.getDefault(), 1, 1);
		GC gc = new GC(image);
		try {
			Point extent = new DiagramFonts(gc, style).forPrinter(gc).textExtent(text, fontSize, bold, italic);
			return new TextBounds(extent.x, extent.y);
		} finally {
			// Runs in finally, so even a failed measurement releases both, and the GC goes before
			// the image it draws on.
			gc.dispose();
			image.dispose();
		}
	}
}
