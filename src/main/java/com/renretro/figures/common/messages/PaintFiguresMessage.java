/*
 * Adds no behaviour of its own: it passes its four arguments to the paint message unchanged, so it
 * paints exactly as that message does.
 */
package com.renretro.figures.common.messages;

import com.renretro.figures.common.drawing.util.DrawingContext;

/**
 * The {@link PaintMessage} under the name the exporter uses.
 */
public class PaintFiguresMessage extends PaintMessage {

	/**
	 * @see PaintMessage#PaintMessage(DrawingContext, boolean, boolean, boolean)
	 */
	public PaintFiguresMessage(DrawingContext context, boolean selectedPass, boolean hideSelection,
			boolean outlineOnly) {
		super(context, selectedPass, hideSelection, outlineOnly);
	}
}
