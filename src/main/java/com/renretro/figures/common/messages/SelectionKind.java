package com.renretro.figures.common.messages;

/**
 * Which figures a {@link SelectionMessage} of the routing pass is about: the selected ones or the others.
 */
public enum SelectionKind {
	/** the figures of the current selection */
	ADDED,
	/** the figures not in the current selection */
	REMOVED
}
