package com.renretro.core.command;

/**
 * A change that can be taken back and made again without a progress monitor.
 */
public interface UndoCommand {

	/** Takes the change back. */
	void undo();

	/** Makes the change again. */
	void redo();
}
