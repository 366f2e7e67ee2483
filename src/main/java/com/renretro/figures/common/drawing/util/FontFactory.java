package com.renretro.figures.common.drawing.util;

/**
 * Makes the fonts a {@link Layer} is drawn with.
 */
public interface FontFactory {

	/** @return the layer the fonts are made for. */
	Layer getLayer();

	/** @return a factory for another layer at a scroll position, or null if not supported. */
	FontFactory forLayer(Position position, Layer layer);

	/** Moves the area the fonts are used in (not supported by every factory). */
	void translate(Rect r);
}
