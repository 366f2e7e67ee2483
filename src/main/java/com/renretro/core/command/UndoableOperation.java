package com.renretro.core.command;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An operation that remembers the states before and after it ran.
 */
public interface UndoableOperation {

	/** Restores the state from before the operation (undo). */
	void execute(IProgressMonitor monitor);

	/** Restores the state from after the operation (redo). */
	void restoreFigures(IProgressMonitor monitor);

	/**
	 * @return a command restoring the view state after the operation, or null
	 */
	UndoCommand createUndoCommand();

	/**
	 * @return whether the operation can be undone at all
	 */
	boolean isUndoable();
}
