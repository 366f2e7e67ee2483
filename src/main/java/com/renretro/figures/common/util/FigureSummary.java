/*
 * Pairs a figure with the Point2 its getBoundsFor(null) returned at construction; both fields are
 * final and public, and the getters return them as they are.
 */
package com.renretro.figures.common.util;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.Point2;

/**
 * A snapshot of one figure's placement, taken before and after a layout so
 * that the placement can be restored (undo, redo).
 */
public class FigureSummary {

	/** The figure. */
	public final Figure figure;

	/** The figure's location (diagram coordinates) when the snapshot was taken. */
	public final Point2 location;

	/**
	 * Takes a snapshot.
	 * @param f the figure
	 */
	public FigureSummary(Figure f) {
		this.figure = f;
		// The position is read once, here, and the figure passed in must not be null.
		this.location = f.getBoundsFor(null);
	}

	/** @return the figure. */
	public Figure getFigure() {
		return figure;
	}

	/** @return the figure's location when the snapshot was taken. */
	public Point2 getLocation() {
		return location;
	}
}
