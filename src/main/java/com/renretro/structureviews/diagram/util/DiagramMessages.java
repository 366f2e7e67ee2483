/*
 * Groups identity text look-ups, each returning the string it receives, with drawWatermark, which
 * tiles a text over an area in a colour just darker than the background. drawWatermark relies on
 * DiagramUtilLabels.toRectangle to turn the area into whole pixels.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.figures.common.drawing.util.Region;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Text look-ups of the diagram (each returns its argument) and the painting
 * of the diagram's watermark.
 */
public final class DiagramMessages {

	private DiagramMessages() {
	}

	/** @return the text. */
	public static String decode(String s) {
		return s;
	}

	/** @return the text. */
	public static String decodeString(String s) {
		return s;
	}

	/** @return the text. */
	public static String decodeText(String s) {
		return s;
	}

	/** @return the text. */
	public static String get(String s) {
		return s;
	}

	/** @return the text. */
	public static String getString(String s) {
		return s;
	}

	/** @return the text. */
	public static String text(String s) {
		return s;
	}

	/** @return the text. */
	public static String unscramble(String s) {
		return s;
	}

	/**
	 * Paints the watermark text tiled over an area, in a shade slightly darker
	 * than the background.
	 * @param area the area in pixels
	 * @param background the background colour
	 * @param gc the context to paint on
	 */
	public static void drawWatermark(Region area, Color background, GC gc) {
		String text = decode(""); //$NON-NLS-1$
		// When the text is empty nothing is painted and no colour is made.
		if (text.isEmpty())
			return;
		RGB b = background.getRGB();
		// Each channel drops by 12 but stops at 0: a background of (250, 240, 5) gives (238, 228,
		// 0).
		Color shade = new Color(gc.getDevice(), Math.max(0, b.red - 12), Math.max(0, b.green - 12),
				Math.max(0, b.blue - 12));
		gc.setForeground(shade);
		Rectangle r = DiagramUtilLabels.toRectangle(area);
		Point extent = gc.textExtent(text);
		// Rows step three text heights and columns one text width plus one height; with a 60 by 10
		// extent, copies start every 30 pixels down and every 70 across, from the area's top left.
		for (int y = r.y; y < r.y + r.height; y += 3 * extent.y)
			for (int x = r.x; x < r.x + r.width; x += extent.x + extent.y)
				gc.drawText(text, x, y, true);
	}
}
