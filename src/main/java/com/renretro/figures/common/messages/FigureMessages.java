/*
 * Builds a detaching reset, which makes each figure it reaches reset and then detach.
 */
package com.renretro.figures.common.messages;

/**
 * Factory of the messages that have no class of their own.
 */
public final class FigureMessages {

	private FigureMessages() {
	}

	/**
	 * @return the message sent to a figure that is removed from the diagram
	 */
	public static Message detach() {
		return new ResetMessage(true);
	}
}
