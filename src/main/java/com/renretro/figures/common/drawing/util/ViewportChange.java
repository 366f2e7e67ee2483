package com.renretro.figures.common.drawing.util;

import com.renretro.figures.common.messages.Message;

/**
 * A move of a figure by a diagram offset (e.g. the result of a drag),
 * dispatched to the figure; {@link #reverse()} gives the move that undoes it.
 */
public class ViewportChange extends Message {

	private final double dx;
	private final double dy;
	private final double scale;

	/**
	 * Creates a move.
	 * @param dx the horizontal offset in diagram units
	 * @param dy the vertical offset in diagram units
	 */
	public ViewportChange(double dx, double dy) {
		this(dx, dy, 1.0);
	}

	/**
	 * Creates a move.
	 * @param dx the horizontal offset in diagram units
	 * @param dy the vertical offset in diagram units
	 * @param scale pixels per diagram unit of the view the move was made in
	 */
	public ViewportChange(double dx, double dy, double scale) {
		this.dx = dx;
		this.dy = dy;
		this.scale = scale;
	}

	/** @return the horizontal offset in diagram units. */
	public double getDx() {
		return dx;
	}

	/** @return the vertical offset in diagram units. */
	public double getDy() {
		return dy;
	}

	/** @return the offset in diagram units. */
	public Dimension2 getDelta() {
		return new Dimension2(dx, dy);
	}

	/** @return the horizontal offset in pixels of the view the move was made in. */
	public double getPixelDx() {
		return dx * scale;
	}

	/** @return the vertical offset in pixels of the view the move was made in. */
	public double getPixelDy() {
		return dy * scale;
	}

	/** @return the move back. */
	public ViewportChange reverse() {
		return new ViewportChange(-dx, -dy, scale);
	}
}
