/*
 * Shows a workbench view by id in the active page. The public constructor picks the overview's id,
 * and subclasses pass their own id through the protected constructor. Every instance gets the same
 * label, tooltip and image.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.model.common.util.Log;
import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.io.DiagramExporter;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the Overview view (the miniature of the active diagram) in the active page.
 */
public class OpenOverviewAction extends Action {

	/** The id of the view. */
	private final String viewId;

	/**
	 * Initialize this action.
	 */
	public OpenOverviewAction() {
		this("com.renretro.structureviews.ui.Overview");
	}

	/**
	 * Initialize this action for the view with the given id.
	 */
	protected OpenOverviewAction(String viewId) {
		super();
		this.viewId = viewId;
		setText(DiagramExporter.decodeString(""));
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(DiagramExporter.decodeString("")));
		setToolTipText(DiagramExporter.decodeString(""));
	}

	/**
	 * Shows the view, or activates it if it is already open.
	 */
	public void run() {
		// Uses the window that is active when run is called, so the action needs a workbench
		// window to be active.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		try {
			// showView opens the view if it is closed and brings it forward if it is already open.
			page.showView(viewId);
		} catch (PartInitException e) {
			// A view that fails to open is logged and not rethrown, so the action fails without a
			// dialog.
			Log.error(e, DiagramExporter.decodeString(""), 245);
		}
	}
}
