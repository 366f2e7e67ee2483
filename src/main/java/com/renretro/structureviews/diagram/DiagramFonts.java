/*
 * Holds the measuring context and base font of a diagram and hands out font factories built on
 * them: one cached CanvasFontFactory per zoom factor, made on first request, and a new
 * PrintFontFactory for each printer context. Each factory gets a Layer of its own named after its
 * zoom factor. dispose releases the layers of the cached zoom factories and empties the cache;
 * printer factories are not tracked here.
 */
package com.renretro.structureviews.diagram;

import com.renretro.figures.common.drawing.util.FontFactory;
import com.renretro.figures.common.drawing.util.Layer;
import com.renretro.figures.common.drawing.util.Style;
import com.renretro.structureviews.diagram.util.BaseFontFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.GC;

/**
 * The fonts of a diagram: owns the context text is measured on and the base
 * font, and hands out one font factory per zoom factor and one for printing.
 */
public class DiagramFonts {

	/** The context text is measured on. */
	final GC gc;

	/** The base font. */
	final Style options;

	/**
	 * Zoom factories keyed by the exact zoom value, guarded by this object's lock in forZoom and
	 * dispose; 1.0 and 0.99999 are different keys and get separate factories.
	 */
	private final Map<Double, CanvasFontFactory> factories = new HashMap<Double, CanvasFontFactory>();

	/**
	 * Creates the fonts of a diagram.
	 * @param gc the context text is measured on
	 * @param options the base font (unscaled)
	 */
	public DiagramFonts(GC gc, Style options) {
		this.gc = gc;
		this.options = options;
	}

	/** @return the base font. */
	public Style getOptions() {
		return options;
	}

	/**
	 * @param zoom the factor font sizes are scaled by
	 * @return the factory for that zoom factor.
	 */
	public synchronized BaseFontFactory forZoom(double zoom) {
		// On first request the factory and its layer are created and cached, and every later call
		// with an equal zoom returns that same object.
		CanvasFontFactory factory = factories.get(zoom);
		if (factory == null) {
			factory = new CanvasFontFactory(this, zoom, null,
					new Layer(layerName(zoom), null, false));
			factories.put(zoom, factory);
		}
		return factory;
	}

	/**
	 * @param printerGc the context of the printer (or any device drawn 1:1)
	 * @return a factory for unscaled fonts measured on that context.
	 */
	public BaseFontFactory forPrinter(GC printerGc) {
		// A new factory is built on every call and is never put in the cache, so dispose does not
		// release its layer.
		return new PrintFontFactory(this, printerGc, new Layer(layerName(1.0), null, false));
	}

	private static String layerName(double zoom) {
		// The name is the text from DiagramMessages.decode with the zoom factor appended.
		return com.renretro.structureviews.diagram.util.DiagramMessages.decode("") + zoom; //$NON-NLS-1$
	}

	/** Forgets the factories (fonts are shared and stay). */
	public synchronized void dispose() {
		// Each cached factory's layer is disposed before the map is cleared, so the next forZoom
		// builds a fresh factory and layer.
		for (FontFactory f : factories.values())
			f.getLayer().dispose();
		factories.clear();
	}
}
