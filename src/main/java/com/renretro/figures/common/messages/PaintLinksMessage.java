/*
 * Passes its three arguments to the line painting message unchanged, so it paints lines exactly as
 * that message does.
 */
package com.renretro.figures.common.messages;

import com.renretro.figures.common.drawing.util.DrawingContext;

/**
 * The {@link PaintLinesMessage} under the name the exporter uses.
 */
public class PaintLinksMessage extends PaintLinesMessage {

	/**
	 * @see PaintLinesMessage#PaintLinesMessage(DrawingContext, boolean, boolean)
	 */
	public PaintLinksMessage(DrawingContext context, boolean selectedPass, boolean hideSelection) {
		super(context, selectedPass, hideSelection);
	}
}
