package com.renretro.core.command;

/**
 * The owner of simple commands: undone and redone together with the commands it owns.
 */
public interface CommandGroup extends UndoCommand {
}
