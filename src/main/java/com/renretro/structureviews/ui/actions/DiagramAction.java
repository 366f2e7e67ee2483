package com.renretro.structureviews.ui.actions;

import com.renretro.model.common.util.Unobfuscated;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.ui.DiagramEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for actions which operate on the active diagram.
 */
abstract class DiagramAction extends Action implements Unobfuscated {
	/**
	 * Access to the active diagram.
	 * 
	 * @return the active diagram or <code>null</code> if none is available.
	 */
	protected DiagramCanvas getDiagram() {
		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IEditorPart part = window.getActivePage().getActiveEditor();
			if (!(part instanceof DiagramEditor)) 
				return null;
			return ((DiagramEditor)part).getDiagram();
		} catch (Throwable t) {
			return null;
		}	
	}
}
