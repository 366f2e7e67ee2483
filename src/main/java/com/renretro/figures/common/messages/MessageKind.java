package com.renretro.figures.common.messages;

/**
 * The steps a {@link StateMessage} asks for after the diagram was (re)loaded.
 */
public enum MessageKind {
	/** drop the cached layout and relations */
	RESET,
	/** look up the model again: members and relations to other types */
	RESOLVE,
	/** rebuild the member rows */
	REFRESH
}
