package com.renretro.structureviews.diagram.util;

import com.renretro.figures.common.drawing.util.DrawingContext;

/**
 * A {@link DrawingContext} an exported diagram is painted with.
 */
public interface RenderCanvas extends DrawingContext {

	/** Releases the resources of the canvas. */
	void dispose();
}
