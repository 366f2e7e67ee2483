/*
 * Invalidates every figure it reaches, including nested ones, since it keeps the default
 * reachesNested.
 */
package com.renretro.figures.common.messages;

import com.renretro.figures.common.boxes.Figure;

/**
 * Sent at the end of a load: the figures drop the layouts they computed while the load was running.
 */
public class LayoutComplete extends Message {

	/**
	 * Creates the message.
	 */
	public LayoutComplete() {
	}

	@Override
	public void visit(Figure figure) {
		figure.invalidate();
	}
}
