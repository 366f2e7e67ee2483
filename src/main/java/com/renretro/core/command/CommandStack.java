/*
 * Keeps two last-in-first-out histories of changes that callers have already applied, wrapping
 * each kind of change in a private Entry that can undo and redo it. Recording pushes onto the undo
 * deque, clears the redo deque, sets the dirty flag and calls done() on every listener. Undo and
 * redo pop an entry from one deque and run it on the UI thread with recording switched off, so the
 * changes it makes are not recorded again. They then push it onto the other deque. The deques are
 * guarded by the stack's monitor, and the flags are volatile.
 */
package com.renretro.core.command;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The undo and redo history of a diagram. Callers apply a change themselves and record it here;
 * undo and redo run the recorded changes on the UI thread. Nothing is recorded while the stack
 * is disabled, and the stack disables itself while it undoes or redoes.
 */
public class CommandStack {

	/** One recorded change. */
	private interface Entry {
		void undo(IProgressMonitor monitor);

		void redo(IProgressMonitor monitor);
	}

	private final Deque<Entry> undoList = new ArrayDeque<Entry>();
	private final Deque<Entry> redoList = new ArrayDeque<Entry>();
	private final List<IProgressMonitor> listeners = new CopyOnWriteArrayList<IProgressMonitor>();
	private volatile boolean enabled = true;
	private volatile boolean dirty;

	/**
	 * Records an {@link ICommand} that reverses the change just made (e.g. the command adding a
	 * type that was removed): undo executes it, redo takes it back; both end with its redo()
	 * follow-up, and its owner restores the view state.
	 */
	public void execute(final ICommand c) {
		// Undo re-applies the reversing command through execute, and redo takes it back through
		// undo. Both then run its redo() follow-up and let the owning group restore the view
		// state.
		push(new Entry() {
			public void undo(IProgressMonitor monitor) {
				c.execute(monitor);
				c.redo();
				if (c.getOwner() != null) {
					c.getOwner().undo();
				}
			}

			public void redo(IProgressMonitor monitor) {
				c.undo(monitor);
				c.redo();
				if (c.getOwner() != null) {
					c.getOwner().redo();
				}
			}
		});
	}

	/**
	 * Records an applied {@link Command}.
	 */
	public void execute(final Command c) {
		push(new Entry() {
			public void undo(IProgressMonitor monitor) {
				c.undo(monitor);
				// getUndoCommand is asked again on every undo and redo, not kept from recording
				// time, and the boolean from refreshEditor is not used here.
				if (c.getUndoCommand() != null) {
					c.getUndoCommand().undo();
				}
				c.refreshEditor();
			}

			public void redo(IProgressMonitor monitor) {
				c.redo(monitor);
				if (c.getUndoCommand() != null) {
					c.getUndoCommand().redo();
				}
				c.refreshEditor();
			}
		});
	}

	/**
	 * Records an operation that has run; nothing is recorded if it is not undoable.
	 */
	public void execute(final UndoableOperation op) {
		if (!op.isUndoable()) {
			return;
		}
		// The view-restore command is made once, when the operation is recorded, and reused on
		// every redo; undo never uses it.
		final UndoCommand viewRestore = op.createUndoCommand();
		push(new Entry() {
			public void undo(IProgressMonitor monitor) {
				op.execute(monitor);
			}

			public void redo(IProgressMonitor monitor) {
				op.restoreFigures(monitor);
				if (viewRestore != null) {
					viewRestore.redo();
				}
			}
		});
	}

	/**
	 * Records an applied {@link UndoableCommand}.
	 */
	public void executeCommand(final UndoableCommand c) {
		push(new Entry() {
			public void undo(IProgressMonitor monitor) {
				c.undo();
			}

			public void redo(IProgressMonitor monitor) {
				c.redo();
			}
		});
	}

	private void push(Entry e) {
		// Recording is off while an entry is replayed (see run), so changes made by undo or redo
		// do not land on the stack and do not clear the redo history.
		if (!enabled) {
			return;
		}
		synchronized (this) {
			undoList.push(e);
			// A new change drops every undone change, so redo is only possible straight after
			// undo.
			redoList.clear();
		}
		dirty = true;
		notifyListeners();
	}

	/**
	 * Takes the last change back; calls monitor.done() when finished.
	 */
	public void undo(IProgressMonitor monitor) {
		run(undoList, redoList, true, monitor);
	}

	/**
	 * Makes the last undone change again; calls monitor.done() when finished.
	 */
	public void redo(IProgressMonitor monitor) {
		run(redoList, undoList, false, monitor);
	}

	private void run(Deque<Entry> from, Deque<Entry> to, final boolean undo, final IProgressMonitor monitor) {
		try {
			final Entry e;
			synchronized (this) {
				// Only the poll happens under the lock; the entry runs outside it, so the monitor
				// is not held across a syncExec to the UI thread.
				e = from.poll();
			}
			// With nothing to undo or redo, neither deque, flag nor listener changes, but the
			// finally block still calls monitor.done().
			if (e == null) {
				return;
			}
			Runnable r = new Runnable() {
				public void run() {
					// The earlier value is restored rather than forced to true, so a stack turned
					// off with setEnabled(false) stays off after an undo.
					boolean wasEnabled = enabled;
					enabled = false;
					try {
						if (undo) {
							e.undo(monitor);
						} else {
							e.redo(monitor);
						}
					} finally {
						enabled = wasEnabled;
					}
				}
			};
			// Off the UI thread with a running workbench, syncExec blocks until the entry has run
			// on the UI thread; otherwise the entry runs in place.
			if (Display.getCurrent() == null && PlatformUI.isWorkbenchRunning()) {
				PlatformUI.getWorkbench().getDisplay().syncExec(r);
			} else {
				r.run();
			}
			synchronized (this) {
				// The entry reaches the other deque only if it ran without throwing; an entry that
				// throws leaves both deques.
				to.push(e);
			}
			dirty = true;
			notifyListeners();
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * @return whether there is a change to undo
	 */
	public synchronized boolean canUndo() {
		return !undoList.isEmpty();
	}

	/**
	 * @return whether there is a change to redo
	 */
	public synchronized boolean canRedo() {
		return !redoList.isEmpty();
	}

	/**
	 * @return whether changes are recorded
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Turns the recording of changes on or off.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return whether changes were recorded, undone or redone since the flag was cleared
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Sets or clears the dirty flag.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Adds a listener; its done() is called whenever the stack has settled: at once, as the stack
	 * does its work synchronously, and after each recorded, undone or redone change.
	 */
	public void addListener(IProgressMonitor listener) {
		listeners.add(listener);
		listener.done();
	}

	/**
	 * Removes a listener; its done() is called once more to tell it that it will hear no more.
	 */
	public void removeListener(IProgressMonitor listener) {
		listeners.remove(listener);
		listener.done();
	}

	/**
	 * @return the listeners added and not removed
	 */
	public List<IProgressMonitor> getListeners() {
		// The live copy-on-write list is returned, not a copy, so changes made through it change
		// who is notified.
		return listeners;
	}

	private void notifyListeners() {
		// The loop walks a snapshot of the copy-on-write list, so a listener may remove itself
		// from inside done() without disturbing it.
		for (IProgressMonitor l : listeners) {
			l.done();
		}
	}
}
