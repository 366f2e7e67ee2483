package com.renretro.figures.common.drawing.util;

/**
 * Accumulates the union of figure bounds.
 */
public interface BoundsCollector extends Theme {

	/** Forgets every collected bound. */
	void reset();

	/** Adds a rectangle to the union. */
	void include(Rect r);

	/** @return the union of the collected rectangles, or null if none. */
	Region getBounds();
}
