/*
 * Paints, for each figure reached, the lines that figure returns. Nested figures are reached as
 * well, since reachesNested is not overridden. The two flags pick which lines are painted and how.
 */
package com.renretro.figures.common.messages;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.lines.Line;

/**
 * Makes the figures paint the lines that start at them. The first pass (e.g. the only one of an export) paints all
 * lines, the second pass the lines touching a selected figure again, highlighted.
 */
public class PaintLinesMessage extends Message {

	/** where to paint */
	public final DrawingContext context;

	/** true for the pass of the lines touching a selected figure, false for all lines */
	public final boolean selectedPass;

	/** paint without the selection highlight */
	public final boolean hideSelection;

	/**
	 * @param context where to paint
	 * @param selectedPass true for the pass of the lines touching a selected figure
	 * @param hideSelection paint without the selection highlight
	 */
	public PaintLinesMessage(DrawingContext context, boolean selectedPass, boolean hideSelection) {
		this.context = context;
		this.selectedPass = selectedPass;
		this.hideSelection = hideSelection;
	}

	@Override
	public void visit(Figure figure) {
		for (Line line : figure.getLines()) {
			// In the first pass every line is painted plain. In the selected pass only lines with
			// a selected end are painted, highlighted unless the selection is hidden, so they come
			// out over the plain ones.
			if (!selectedPass || line.touchesSelection()) {
				line.paint(context, selectedPass && !hideSelection);
			}
		}
	}
}
