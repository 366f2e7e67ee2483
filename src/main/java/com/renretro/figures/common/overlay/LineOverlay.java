/*
 * Paints one line emphasised: an outline of width 2 around each end box that has bounds in the
 * context, then the line in the same colour at width 3.
 */
package com.renretro.figures.common.overlay;

import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.lines.Line;
import com.renretro.model.common.util.PrimitiveRGB;

/**
 * Shows one line: the line thick, and the outlines of the boxes at its ends.
 */
public class LineOverlay extends Overlay {

	/** the line shown */
	public final Line line;

	/** the colour it is shown in */
	public final PrimitiveRGB color;

	/**
	 * @param line the line to show
	 * @param color the colour, null for the highlight colour of lines
	 */
	public LineOverlay(Line line, PrimitiveRGB color) {
		this.line = line;
		// A null colour falls back to the line highlight colour, so color is never null.
		this.color = color == null ? Line.HIGHLIGHT : color;
	}

	@Override
	public void paint(DrawingContext context, int width, int height) {
		Region from = line.getSource().boundsFor(context);
		Region to = line.getTarget().boundsFor(context);
		// An end without bounds in this context gets no outline; the line is still asked to paint.
		if (from != null) {
			context.drawRegion(from, 2, color, 255);
		}
		if (to != null) {
			context.drawRegion(to, 2, color, 255);
		}
		line.paint(context, color, 3);
	}
}
