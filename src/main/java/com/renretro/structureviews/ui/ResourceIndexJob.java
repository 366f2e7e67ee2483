package com.renretro.structureviews.ui;

import com.renretro.model.common.util.Log;
import com.renretro.structureviews.diagram.DiagramFigureList;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Job class that recursively iterates through an entire workspace, puts the results in a list
 * sorted by the sort type chosen by the user, and then executing a refresh on the table.
 */
class ResourceIndexJob extends Job{
	final RenreTroIndex owner;	
	protected IStatus run(IProgressMonitor monitor) {
		// clear the file list
		try {
			owner.files.clear();
			// iterate through all the files in the workspace, looking for the indexed extension.
			ResourcesPlugin.getWorkspace().getRoot().accept(new ResourceVisitor(this, monitor));
		} catch (CoreException e1) {
			Log.error(e1, DiagramFigureList.decode(""), 98);
		}
		// change the UI in the UI thread
		Display.getDefault().asyncExec(new TableRefreshTask(this));
		return Status.OK_STATUS;
	}
	ResourceIndexJob(RenreTroIndex owner, String title){
		super(title);
		this.owner = owner;
	}
}
