/*
 * Builds an action with a label and registry image that asks the workbench to show a perspective
 * in the active window. The perspective id comes from DiagramFigureList.decodeString. A
 * WorkbenchException is logged rather than propagated.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.model.common.util.Log;
import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.io.DiagramXmlWriter;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Tries to open a perspective in the active window.
 */
public class OpenPerspectiveAction extends Action {
	
	public OpenPerspectiveAction() {
		super();
		setText(DiagramFigureList.decodeString(""));
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(DiagramXmlWriter.decodeString("")));
	}
	
	public void run() {
		// The window is looked up on each run, so the perspective opens in whichever window is
		// active at that moment.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		try {
			PlatformUI.getWorkbench().showPerspective(DiagramFigureList.decodeString(""), window);
		} catch (WorkbenchException e) {
			// Logging the failure keeps the menu action from throwing into the workbench.
			Log.error(e, DiagramXmlWriter.decodeString(""), 236);
		}
	}
}
