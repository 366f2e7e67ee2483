/*
 * Gives workspace-file editors their shared behaviour: a dirty flag, read-only checks, status-line
 * messages and refresh on outside changes. PROP_DIRTY notifications are moved onto the UI thread.
 * The file's modification stamp is remembered at load, save and input change; a workspace listener
 * compares it with the file's current stamp to tell outside edits from the editor's own saves, and
 * calls refresh() on a mismatch. setInput installs that listener once, and dispose removes it and
 * clears the field.
 */
package com.renretro.core.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Base of the editors of workspace files: dirty mark, read-only state, status messages and a
 * refresh when the file is changed outside the editor.
 */
public abstract class AbstractEditor extends EditorPart {

	/**
	 * Volatile because setDirty may run on any thread while the workbench reads isDirty on the UI
	 * thread.
	 */
	private volatile boolean dirty;

	/** Modification stamp of the input file as last loaded or saved by this editor. */
	private long savedStamp;

	/**
	 * Volatile, and checked by the queued refresh, so a refresh queued before dispose does nothing
	 * once dispose has cleared it.
	 */
	private volatile IResourceChangeListener fileListener;

	/**
	 * @return whether this installation is a reader: its workspace is read-only, so nothing can
	 *         be saved or created
	 */
	public static boolean isReader() {
		Location instance = Platform.getInstanceLocation();
		// A null instance location counts as not read-only.
		return instance != null && instance.isReadOnly();
	}

	/**
	 * @return whether the diagram must not be changed: in a reader, or when the file is read-only
	 */
	public boolean isReadOnly() {
		if (isReader()) {
			return true;
		}
		IFile file = getFile();
		ResourceAttributes attributes = file == null ? null : file.getResourceAttributes();
		// A file that is absent or has no attributes counts as writable; only an explicit
		// read-only attribute blocks changes.
		return attributes != null && attributes.isReadOnly();
	}

	/**
	 * @return the input file, or null
	 */
	private IFile getFile() {
		IEditorInput input = getEditorInput();
		// Inputs that are not IFileEditorInputs give null, which isReadOnly, the stamp logic and
		// hasPrerequisites all treat as having no file.
		return input instanceof IFileEditorInput ? ((IFileEditorInput) input).getFile() : null;
	}

	/**
	 * Marks the editor dirty; may be called from any thread.
	 */
	public void setDirty() {
		dirty = true;
		firePropertyChangeOnUi();
	}

	private void firePropertyChangeOnUi() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		// On the UI thread the change fires at once. Elsewhere it is queued with asyncExec, and
		// nothing is sent if the display is already disposed.
		if (display.getThread() == Thread.currentThread()) {
			firePropertyChange(PROP_DIRTY);
		} else if (!display.isDisposed()) {
			display.asyncExec(new Runnable() {
				public void run() {
					firePropertyChange(PROP_DIRTY);
				}
			});
		}
	}

	/**
	 * Called by subclasses after they saved: clears the dirty mark and calls monitor.done().
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Subclasses write the file first and then call this, so the stamp taken here is the one
		// of their own save, and the listener does not treat it as an outside change.
		dirty = false;
		rememberStamp();
		firePropertyChangeOnUi();
		if (monitor != null) {
			monitor.done();
		}
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * Watches the input file, so that a change made outside this editor refreshes it.
	 */
	@Override
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		// The stamp of the newly set input is the baseline that later content changes are compared
		// with.
		rememberStamp();
		// Installed once per editor. A later setInput reuses it, because the listener looks up the
		// current input file on every event.
		if (fileListener == null) {
			fileListener = new IResourceChangeListener() {
				public void resourceChanged(IResourceChangeEvent event) {
					IFile file = getFile();
					// findMember gives null when the event does not touch this file, which ends
					// the handling.
					IResourceDelta delta = file == null || event.getDelta() == null ? null
							: event.getDelta().findMember(file.getFullPath());
					// Only content changes count; other changes to the file are ignored.
					if (delta != null && (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
						// The check runs later on the UI thread, where saves also update
						// savedStamp, so the comparison and the refresh are ordered with the
						// editor's own saves.
						PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
							public void run() {
								IFile f = getFile();
								// compared later, when a save by this editor has remembered its stamp
								if (fileListener != null && f != null && f.getModificationStamp() != savedStamp) {
									// The new stamp is remembered before refresh, so one outside
									// change leads to one refresh even if several events report
									// it.
									rememberStamp();
									refresh();
								}
							}
						});
					}
				}
			};
			ResourcesPlugin.getWorkspace().addResourceChangeListener(fileListener, IResourceChangeEvent.POST_CHANGE);
		}
	}

	private void rememberStamp() {
		IFile file = getFile();
		// With no file the stamp is 0.
		savedStamp = file == null ? 0 : file.getModificationStamp();
	}

	/**
	 * Shows another file in this editor, e.g. after Save As.
	 */
	protected void updateInput(IFile f) {
		setInputWithNotify(new FileEditorInput(f));
		setPartName(f.getName());
		// The stamp is taken from the new file, so outside changes to it are judged against the
		// contents now shown; the dirty mark is cleared for the same reason.
		rememberStamp();
		dirty = false;
		firePropertyChangeOnUi();
	}

	/**
	 * @return whether the part control can be created in the parent
	 */
	protected boolean checkParent(Composite parent) {
		return parent != null && !parent.isDisposed();
	}

	/**
	 * @return whether the editor can show its input: an existing workspace file
	 */
	protected boolean hasPrerequisites(Composite parent) {
		IFile file = getFile();
		return file != null && file.exists();
	}

	/**
	 * Shows a message in place of the editor's contents.
	 */
	protected void showMessage(Composite parent, String m) {
		new Label(parent, SWT.WRAP).setText(m);
	}

	/**
	 * Shows the message in the status line of this editor; may be called from any thread.
	 */
	public void setStatusMessage(final String s) {
		final Display display = PlatformUI.getWorkbench().getDisplay();
		// The message is always queued, even on the UI thread, so it appears after the current
		// event; it is dropped once the display is disposed.
		display.asyncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					getEditorSite().getActionBars().getStatusLineManager().setMessage(s);
				}
			}
		});
	}

	/**
	 * Called when the input file was changed outside this editor.
	 */
	protected void refresh() {
	}

	@Override
	public void dispose() {
		// Removing the listener and clearing the field also makes any refresh already queued by
		// asyncExec do nothing.
		if (fileListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(fileListener);
			fileListener = null;
		}
		super.dispose();
	}
}
