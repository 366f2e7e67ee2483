package com.renretro.figures.common.controller;

/**
 * Clears the selection (a click on empty space), unless {@link #keepSelection} says it is already done.
 */
public class DeselectResult extends ControllerResult {

	/** Set when the selection must be kept. */
	public boolean keepSelection;
}
