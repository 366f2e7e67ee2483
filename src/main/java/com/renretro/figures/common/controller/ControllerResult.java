/*
 * Carries what a request produced: refresh, dirty and message flags fixed at construction, plus a
 * public target and an undoable flag that may be set afterwards. Subclasses add the follow-up the
 * canvas performs.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.messages.Message;

import java.util.Collection;

/**
 * What a request did, handled by the canvas (<code>DiagramCanvas.handleResult</code>): a refresh, the
 * dirty mark, a message for the user, and the follow-up its subclass asks for.
 */
public class ControllerResult extends Message {

	/** Elements the result is meant for; when not empty, the canvas leaves the result alone. */
	public Collection<?> target;

	/** Set when the request made an undoable change: no selection follow-up. */
	public boolean undoable;

	/**
	 * Fixed by the constructor and read through refresh().
	 */
	private final boolean refresh;

	/**
	 * Fixed by the constructor and read through markDirty().
	 */
	private final boolean markDirty;

	/**
	 * May be null, meaning there is nothing to show the user.
	 */
	private final String message;

	/**
	 * Creates a result that asks for nothing.
	 */
	public ControllerResult() {
		// Subclasses built with the no-argument constructor, such as ClearResult, ask for no
		// refresh, no dirty mark and no message.
		this(false, false, null);
	}

	/**
	 * Creates a result.
	 * @param refresh whether the diagram must be refreshed
	 * @param markDirty whether the editor must be marked dirty
	 * @param message a message for the user, or null
	 */
	public ControllerResult(boolean refresh, boolean markDirty, String message) {
		this.refresh = refresh;
		this.markDirty = markDirty;
		this.message = message;
	}

	/**
	 * @return whether the diagram must be refreshed
	 */
	public boolean refresh() {
		return refresh;
	}

	/**
	 * @return whether the editor must be marked dirty
	 */
	public boolean markDirty() {
		return markDirty;
	}

	/**
	 * @return a message for the user, or null
	 */
	public String message() {
		return message;
	}
}
