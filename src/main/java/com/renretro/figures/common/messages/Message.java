/*
 * Base of the messages sent through the figure tree: subclasses override visit to act on each
 * figure reached, and override reachesNested to stop at top-level figures. The handled flag is
 * public and starts false.
 */
package com.renretro.figures.common.messages;

import com.renretro.figures.common.boxes.Figure;

/**
 * A message sent down the figure tree: each figure it reaches lets the message act on it (visitor style), and
 * a handled message stops travelling.
 */
public abstract class Message {

	/** set once a figure has consumed the message; it then reaches no further figure */
	public boolean handled;

	/**
	 * Lets this message act on one figure. Does nothing unless a subclass says otherwise.
	 * 
	 * @param figure the figure the message reached
	 */
	public void visit(Figure figure) {
	}

	/**
	 * @return whether the message also travels to the nested figures of the figures it reaches
	 */
	public boolean reachesNested() {
		return true;
	}
}
