package com.renretro.figures.common.util;

import com.renretro.figures.common.controller.ControllerEvent;

/**
 * Handles the controller events (mouse down, drag) sent to a figure.
 */
public interface Tool extends FigureTool {

	/** Handles an event; sets its handled flag if it consumed it. */
	void handleEvent(ControllerEvent event);
}
