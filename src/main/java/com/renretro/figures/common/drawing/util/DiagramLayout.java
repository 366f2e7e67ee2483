/*
 * Lays a diagram out through a text measurer and reports its bounding box as a Bounds2.
 */
package com.renretro.figures.common.drawing.util;

/**
 * The {@link DrawingState} of a diagram laid out for another device (a
 * printer), measuring text through a {@link TextMeasurer}; records the
 * bounding box of the laid out figures.
 */
public class DiagramLayout extends DrawingState {

	/**
	 * Creates a layout.
	 * @param name the name of the layout
	 * @param measurer the measurer for the device
	 * @param printing whether the layout is for a printer
	 */
	public DiagramLayout(String name, TextMeasurer measurer, boolean printing) {
		super(name, measurer, printing);
	}

	/** @return the bounding box of the laid out figures (empty if none). */
	@Override
	public synchronized Bounds2 getBounds() {
		// Takes the collected bounds, else the union of the figure bounds; when neither exists, an
		// empty box at the origin is returned instead of null, so callers need no null check.
		Region r = super.getBounds();
		if (r == null)
			return new Bounds2(0, 0, 0, 0);
		return new Bounds2(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}
}
