package com.renretro.structureviews.diagram.util;

import com.renretro.figures.common.drawing.util.DrawingContext;

/**
 * A {@link DrawingContext} a miniature or buffer is painted with.
 */
public interface DiagramPainter extends DrawingContext {

	/** Ends painting and releases what painting allocated. */
	void flush();
}
