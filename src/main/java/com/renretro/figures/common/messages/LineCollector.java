/*
 * Gathers the lines of every figure it reaches, nested ones too. The insertion-ordered set keeps
 * the order lines were first seen and drops a line equal to one it already holds.
 */
package com.renretro.figures.common.messages;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.lines.Line;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the connection lines of the figures it reaches.
 */
public class LineCollector extends Message {

	/** the lines collected so far */
	public final Set<Line> lines = new LinkedHashSet<Line>();

	/**
	 * Creates an empty collector.
	 */
	public LineCollector() {
	}

	@Override
	public void visit(Figure figure) {
		lines.addAll(figure.getLines());
	}
}
