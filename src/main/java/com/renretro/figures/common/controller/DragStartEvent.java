/*
 * Carries the diagram point and ctrl state where a drag begins; the additive flag starts false and
 * is left for the receiver to set.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;

/**
 * The start of a drag at a diagram point; the figure under it starts dragging.
 */
public class DragStartEvent extends ControllerEvent {

	/** Whether ctrl (or command) was held. */
	public boolean toggle;

	/** Set when a drag without ctrl starts on a figure rather than on the canvas. */
	public boolean additive;

	/**
	 * Creates the event.
	 * @param point the pointer position in diagram coordinates
	 * @param region the drawing state
	 * @param toggle whether ctrl was held
	 */
	public DragStartEvent(Point2 point, DrawingState region, boolean toggle) {
		super(point, region);
		this.toggle = toggle;
	}
}
