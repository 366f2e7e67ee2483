package com.renretro.core.command;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A simple undoable change owned by a {@link CommandGroup}.
 */
public interface ICommand {

	/** Applies the change (again). */
	void execute(IProgressMonitor monitor);

	/** Takes the change back. */
	void undo(IProgressMonitor monitor);

	/**
	 * Follow-up work after the change was applied again.
	 * 
	 * @return whether something was done
	 */
	boolean redo();

	/**
	 * @return the group owning this command, or null
	 */
	CommandGroup getOwner();
}
