/*
 * Carries a figure move as a fixed pair of offsets in a message; reverse builds a new message with
 * both signs flipped, so applying a move and then its reverse puts the figure back where it was.
 */
package com.renretro.figures.common.drawing.util;

import com.renretro.figures.common.messages.Message;

/**
 * A move of a figure by an offset (e.g. the result of a drag),
 * dispatched to the figure; {@link #reverse()} gives the move that undoes it.
 */
public class ViewportChange extends Message {

	private final double dx;
	private final double dy;

	/**
	 * Creates a move.
	 * @param dx the horizontal offset
	 * @param dy the vertical offset
	 */
	public ViewportChange(double dx, double dy) {
		this.dx = dx;
		this.dy = dy;
	}

	/** @return the horizontal offset. */
	public double getDx() {
		return dx;
	}

	/** @return the vertical offset. */
	public double getDy() {
		return dy;
	}

	/** @return the move back. */
	public ViewportChange reverse() {
		return new ViewportChange(-dx, -dy);
	}
}
