/*
 * Hands name, surface and printing flag to DrawingRegion unchanged and adds nothing, so all state
 * and measuring behaviour come from that base class.
 */
package com.renretro.figures.common.drawing.util;

/**
 * The {@link DrawingState} a miniature view keeps for one diagram.
 */
public class ViewSettings extends DrawingRegion {

	/**
	 * Creates a state measuring through a surface.
	 * @param name the name of the state
	 * @param surface the surface that measures text
	 * @param printing whether the state lays out for a device other than the surface
	 */
	public ViewSettings(String name, DrawingSurface surface, boolean printing) {
		super(name, surface, printing);
	}
}
