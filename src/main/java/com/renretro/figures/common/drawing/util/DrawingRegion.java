/*
 * Adds nothing to DrawingState but its type: it measures through the given surface and keeps a
 * cache of its own, separate from other states but still emptied by invalidateAll, because the
 * revision counter is shared.
 */
package com.renretro.figures.common.drawing.util;

/**
 * A {@link DrawingState} of its own, detached from the editor's states (e.g.
 * for an automatic layout running in the background).
 */
public class DrawingRegion extends DrawingState {

	/**
	 * Creates a state measuring through a surface.
	 * @param name the name of the state
	 * @param surface the surface that measures text
	 * @param printing whether the state lays out for a device other than the surface
	 */
	public DrawingRegion(String name, DrawingSurface surface, boolean printing) {
		super(name, surface, printing);
	}
}
