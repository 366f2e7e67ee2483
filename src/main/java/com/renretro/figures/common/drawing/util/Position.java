/*
 * Viewport built through the protected copy constructor, so font and clamped zoom come from the
 * base and only the origin changes. Key and label both derive from zoom alone, so positions at one
 * level share them whatever their origin.
 */
package com.renretro.figures.common.drawing.util;

/**
 * A scroll position: a {@link Viewport} moved to another origin by the
 * scroll bars. Its key is its zoom level.
 */
public class Position extends Viewport {

	/**
	 * Creates a scroll position.
	 * @param base the viewport whose zoom and font are kept
	 * @param origin the new diagram point at the control's top left corner
	 */
	public Position(Viewport base, Point2 origin) {
		super(base, origin);
	}

	/** @return the key of this position: its zoom level. */
	public int getKey() {
		return zoom;
	}

	/** @return a label for this position: its zoom level. */
	public String getLabel() {
		return Integer.toString(zoom);
	}
}
