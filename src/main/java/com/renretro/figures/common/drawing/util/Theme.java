package com.renretro.figures.common.drawing.util;

/**
 * The layout state a canvas is given to paint (see {@link DrawingState}).
 */
public interface Theme {

	/** @return the layout state, or null if this is none. */
	DrawingState getState();
}
