/*
 * Measures text at a viewport's zoom and base font on a lazily made 1×1 off-screen image, and
 * remembers each result. measure first looks in the cache, then gets fonts for the viewport
 * through fontsFor, measures, and converts the pixel extent to diagram units. Every public method
 * is synchronized, so callers on several threads use the one GC in turn.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.figures.common.drawing.util.FontStyle;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.drawing.util.Viewport;
import com.renretro.structureviews.diagram.DiagramFonts;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Measures text for the diagram canvas as it is shown in a viewport, on a
 * small off-screen image, and caches the results until {@link #clear()}.
 */
public class TextMeasurer {

	private final Map<String, Size> cache = new HashMap<String, Size>();
	private Image image;
	private GC gc;
	private DiagramFonts fonts;

	/**
	 * Creates a measurer.
	 */
	public TextMeasurer() {
	}

	/** Forgets the cached measures (e.g. after the font preference changed). */
	public synchronized void clear() {
		cache.clear();
		if (fonts != null)
			fonts.dispose();
		fonts = null;
	}

	/**
	 * Measures a text.
	 * @param text the text
	 * @param height the font size relative to the base font of the viewport
	 * @param bold whether bold
	 * @param italic whether italic
	 * @param viewport the viewport whose zoom and base font apply
	 * @return the extent in diagram units.
	 */
	public synchronized Size measure(String text, int height, boolean bold, boolean italic, Viewport viewport) {
		// The key holds zoom, size, bold, italic and text. The base font is not part of it;
		// instead, fontsFor empties the cache when it sees a new base font.
		String key = viewport.zoom + "|" + height + "|" + bold + "|" + italic + "|" + text; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		Size result = cache.get(key);
		if (result != null)
			return result;
		DiagramFonts f = fontsFor(viewport);
		Point extent = f.forZoom(viewport.getZoomFactor()).textExtent(text, height, bold, italic);
		result = new Size(viewport.toModelUnits(extent.x), viewport.toModelUnits(extent.y));
		cache.put(key, result);
		return result;
	}

	private DiagramFonts fontsFor(Viewport viewport) {
		// The image and GC are made on first use and again after dispose, so measure still works
		// after dispose.
		if (gc == null || gc.isDisposed()) {
			image = new Image(Display.getDefault(), 1, 1);
			gc = new GC(image);
		}
		// String.valueOf makes two null font names compare equal. A change of size or name
		// rebuilds the fonts and empties the cache, whose entries were measured with the old font.
		if (fonts == null || fonts.getOptions().getFontSize() != viewport.getFontSize()
				|| !String.valueOf(fonts.getOptions().getFontName()).equals(String.valueOf(viewport.getFontName()))) {
			if (fonts != null)
				cache.clear();
			fonts = new DiagramFonts(gc, new FontStyle(Point2.ORIGIN, viewport.getFontName(), viewport.getFontSize()));
		}
		return fonts;
	}

	/** Releases the off-screen image. */
	public synchronized void dispose() {
		// The GC is released before the image it draws on, and both fields are nulled so the next
		// measure starts afresh.
		clear();
		if (gc != null && !gc.isDisposed())
			gc.dispose();
		if (image != null && !image.isDisposed())
			image.dispose();
		gc = null;
		image = null;
	}
}
