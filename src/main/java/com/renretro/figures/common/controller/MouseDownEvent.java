/*
 * Carries a mouse press in diagram coordinates together with whether ctrl or command was held, so
 * the figure under the point receives the modifier state along with the press.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;

/**
 * A mouse press at a diagram point; the figure under it takes it.
 */
public class MouseDownEvent extends ControllerEvent {

	/** Whether ctrl (or command) was held. */
	public boolean toggle;

	/**
	 * Creates the event.
	 * @param point the pointer position in diagram coordinates
	 * @param region the drawing state
	 * @param toggle whether ctrl was held
	 */
	public MouseDownEvent(Point2 point, DrawingState region, boolean toggle) {
		super(point, region);
		this.toggle = toggle;
	}
}
