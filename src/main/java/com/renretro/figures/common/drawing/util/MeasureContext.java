/*
 * Passes name, measurer and printing flag to DiagramLayout unchanged and adds no members, so it
 * behaves exactly like that base class under its own type.
 */
package com.renretro.figures.common.drawing.util;

/**
 * A {@link DiagramLayout} used to measure text when drawing outside an editor.
 */
public class MeasureContext extends DiagramLayout {

	/**
	 * Creates a measuring context.
	 * @param name the name of the context
	 * @param measurer the measurer
	 * @param printing whether the context is for a printer
	 */
	public MeasureContext(String name, TextMeasurer measurer, boolean printing) {
		super(name, measurer, printing);
	}
}
