/*
 * Makes each figure it reaches drop its cached state, and, when detach is set, also detach it. It
 * keeps the default reachesNested, so nested figures are reset too.
 */
package com.renretro.figures.common.messages;

import com.renretro.figures.common.boxes.Figure;

/**
 * Makes figures drop their cached layout, lines and resources; sent before a figure leaves the diagram and when
 * the canvas is disposed.
 */
public class ResetMessage extends Message {

	/** whether the figures also leave the diagram (their tools stop) */
	public final boolean detach;

	/**
	 * @param detach whether the figures also leave the diagram
	 */
	public ResetMessage(boolean detach) {
		this.detach = detach;
	}

	/**
	 * @return a reset message for figures that stay on the canvas
	 */
	public static Message create() {
		return new ResetMessage(false);
	}

	@Override
	public void visit(Figure figure) {
		figure.reset();
		// Reset runs first, so a figure has already dropped its layout, lines and resources by the
		// time it detaches.
		if (detach) {
			figure.detach();
		}
	}
}
