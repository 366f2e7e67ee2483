/*
 * Narrows a line so that its target is a type figure. The constructor only takes a Figure as
 * target, which is what makes the cast in getTarget hold.
 */
package com.renretro.figures.common.lines;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.boxes.FigureBox;

/**
 * A line that ends at the figure of a type: inheritance, implementation or association. Following such lines
 * gives the types a figure is connected to.
 */
public class ConnectionLine extends Line {

	/**
	 * @param source the figure or field row the line starts at
	 * @param target the figure of the type it points to
	 * @param kind what the line stands for
	 */
	public ConnectionLine(FigureBox source, Figure target, Kind kind) {
		super(source, target, kind);
	}

	@Override
	public Figure getTarget() {
		return (Figure) super.getTarget();
	}
}
