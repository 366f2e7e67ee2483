package com.renretro.core.command;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An undoable change whose view state is restored by its {@link #getUndoCommand()}.
 */
public interface Command {

	/**
	 * Called after undo and redo.
	 * 
	 * @return whether the editor needs a refresh
	 */
	boolean refreshEditor();

	/** Makes the change again. */
	void redo(IProgressMonitor monitor);

	/** Takes the change back. */
	void undo(IProgressMonitor monitor);

	/**
	 * @return the command restoring the view state around this change, or null
	 */
	UndoableCommand getUndoCommand();
}
