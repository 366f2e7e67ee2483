package com.renretro.structureviews.ui.actions;

import com.renretro.core.Activator;
import com.renretro.model.api.util.ModelChecker;
import com.renretro.model.api.util.ModelException;
import com.renretro.model.common.util.Unobfuscated;
import com.renretro.structureviews.diagram.ScrollSynchronizer;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.io.DiagramExporter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;

/**
 * We use this action to allow the user to determine the number of types
 * which are selected in the package explorer.
 */
public class CountClassesAction implements IActionDelegate, Unobfuscated {
	
	/**
	 * The current selection
	 */
	IStructuredSelection selection;

	/**
	 * Do nothing.
	 */
	public CountClassesAction() {
		super();
	}
	
	/**
	 * Count all selected types. The counting is moved to a background
	 * thread so that we can show a progress dialog and let the user cancel.
	 */
	public void run(IAction action) {
		if (selection == null) 
			return;
		if (selection.isEmpty()) 
			return;

		final Job job = new Job(DiagramExporter.decodeString("")) {

			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(DiagramMessages.decodeString(""), IProgressMonitor.UNKNOWN);

                //determine the limit
                final int limit = Activator.getDefault().getPreferenceStore().
                getInt("");

                //Do the counting
				int temp;
				try {
					temp = ModelChecker.
					countClasses(selection.toArray(), monitor, limit);
				} catch (ModelException e) {
					temp = -1;
				}
				
				//Report the result
				final int result = temp;
				
				if (monitor.isCanceled()) 
					return Status.CANCEL_STATUS;
				
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						Shell s = new Shell(Display.getDefault());
						MessageBox b = new MessageBox(s, SWT.ICON_INFORMATION | SWT.OK);
						b.setText(DiagramMessages.decodeString(""));
						if (result < 0) {
							b.setMessage(ScrollSynchronizer.unscramble("") +
									limit + 
									DiagramMessages.decodeString(""));
						} else if (result == 1) {
							b.setMessage(ScrollSynchronizer.unscramble(""));
						} else {
							b.setMessage(new StringBuilder(
									DiagramMessages.decodeString("")).
									append(result).
									append(ScrollSynchronizer.unscramble("")).toString());
						}
						b.open();
						s.dispose();
					}
				});
				
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Keep track of the current selection and update state.
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		if (sel instanceof IStructuredSelection) {
			selection = (IStructuredSelection)sel;
		}
		
		action.setEnabled(hasSelection());
	}

	/**
	 * Validation routine.
	 * @return whether there is a selection which is non-empty.
	 */
	private boolean hasSelection() {
		if (selection == null) 
			return false;
		if (selection.isEmpty()) 
			return false;		

		return true;
	}
}
