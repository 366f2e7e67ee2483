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
 * Shows the index view of the workspace's diagram files in the active page.
 */
public class OpenDiagramViewAction extends Action {

	/** The id of the view. */
	private static final String VIEW_ID = "com.renretro.structureviews.ui.RenreTroIndex";

	/**
	 * Initialize this action.
	 */
	public OpenDiagramViewAction() {
		super();
		setText(DiagramExporter.decodeString(""));
		setImageDescriptor(DiagramImages.getRegistry().descriptor(DiagramExporter.decodeString("")));
		setToolTipText(DiagramExporter.decodeString(""));
	}

	/**
	 * Shows the view, or activates it if it is already open.
	 */
	public void run() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		try {
			page.showView(VIEW_ID);
		} catch (PartInitException e) {
			Log.error(e, DiagramExporter.decodeString(""), 246);
		}
	}
}
