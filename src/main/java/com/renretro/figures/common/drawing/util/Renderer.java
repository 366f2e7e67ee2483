package com.renretro.figures.common.drawing.util;

/**
 * A {@link DrawingContext} painting into a buffer that must be flushed.
 */
public interface Renderer extends DrawingContext {

	/** Ends painting and releases what painting allocated. */
	void flush();
}
