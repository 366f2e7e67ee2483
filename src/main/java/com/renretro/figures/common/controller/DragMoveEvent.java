/*
 * Carries a pointer move during a drag to the base event. Its translator's start is in control
 * coordinates, so the move it yields is in pixels rather than diagram units and suits the drag
 * image.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;

/**
 * A pointer move during a drag. Its point is in control coordinates, and its translator gives the
 * offset in pixels, for the drag image painted on the canvas.
 */
public class DragMoveEvent extends ControllerEvent {

	/** Turns the point into the offset from the start of the drag. */
	public DragTranslator translator;

	/**
	 * Creates the event.
	 * @param point the pointer position in control coordinates
	 * @param region the drawing state
	 * @param translator the translator from the start of the drag, in control coordinates
	 */
	public DragMoveEvent(Point2 point, DrawingState region, DragTranslator translator) {
		super(point, region);
		this.translator = translator;
	}
}
