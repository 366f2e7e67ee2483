package com.renretro.figures.common.overlay;

import com.renretro.figures.common.controller.ControllerResult;
import com.renretro.figures.common.drawing.util.DrawingContext;

/**
 * A passing decoration painted over the diagram, e.g. a highlighted line; the canvas drops it when the view
 * changes.
 */
public abstract class Overlay {

	/**
	 * Paints the overlay.
	 * 
	 * @param context where to paint, in diagram coordinates
	 * @param width the width of the painted area in pixels
	 * @param height the height of the painted area in pixels
	 */
	public abstract void paint(DrawingContext context, int width, int height);

	/**
	 * Lets the overlay see the result of a request before the canvas handles it. Does nothing unless a subclass
	 * says otherwise.
	 * 
	 * @param result the result
	 */
	public void handle(ControllerResult result) {
	}
}
