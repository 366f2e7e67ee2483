package com.renretro.core.command;

/**
 * A change that can be pushed on the {@link CommandStack} by itself, or restore the state
 * around another command.
 */
public interface UndoableCommand extends CommandGroup {
}
