/*
 * Tracks the structured selection the workbench hands in and enables the action only when that
 * selection can be added to the diagram in the active editor. selectionChanged stores the
 * selection and calls canAddSelection. canAddSelection needs an active diagram editor that is not
 * read-only, a non-empty selection, and a null result from ModelChecker.validate against the
 * diagram's figure types. run looks up the active diagram again and adds the selected elements
 * under the center of the visible area.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.core.Activator;
import com.renretro.model.api.util.ModelChecker;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.model.common.util.Log;
import com.renretro.model.common.util.Unobfuscated;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.io.DiagramExporter;
import com.renretro.structureviews.io.LoadCancelledException;
import com.renretro.structureviews.ui.DiagramEditor;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Allows to add the current selection in the package browser to the
 * diagram.
 */
public class AddToDiagramAction implements IActionDelegate, Unobfuscated {

	/**
	 * The current selection.
	 */
	private IStructuredSelection selection;

	/**
	 * The cheap null and emptiness checks run before model validation. Any failed check returns
	 * false, which leaves the action disabled.
	 */
	private boolean canAddSelection() {
		DiagramCanvas diagram = getActiveDiagram();
		if (diagram == null) 
			return false;

		if (diagram.getEditor().isReadOnly())
			return false;

		if (selection == null)
			return false;
		
		if (selection.isEmpty())
			return false;
		
		try {
            int limit = Activator.getDefault().getPreferenceStore().getInt("");
			// The limit read from the preference store is passed through to the validator. Any
			// non-null return is treated as a conflict and makes the selection not addable.
			Object conflict = ModelChecker.validate(
					diagram.getDiagramModel().getFigureTypes(), 
					selection.toArray(),
					new NullProgressMonitor(),
					limit);
			if (conflict != null) {
				return false;
			}
		} catch (Exception e) {
			// A validation failure is logged and counts as not addable, so the action stays
			// disabled instead of throwing.
			Log.error(e, DiagramExporter.decodeString(""), 108);
			return false;
		}
		return true;
	}
	
	/**
	 * Throwable is caught, so a missing window, page or editor yields null instead of an
	 * exception.
	 */
	private static DiagramCanvas getActiveDiagram() {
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
	
	/**
	 * Tries to add the current selection to the diagram.
	 */
	public void run(IAction action) {
		DiagramCanvas diagram = getActiveDiagram();
		if (diagram == null) 
			return;
		if (selection.isEmpty())
			return;
		
		//Insert in the center of the visible area
		Point2 canvasPoint = new Point2(diagram.getSize().x / 2, diagram.getSize().y / 2);
		// The center is taken in viewport pixels, so a size of 800x600 gives (400,300). The
		// viewport then converts that point to canvas coordinates, so the insertion point follows
		// scrolling and zoom.
		Point2 wherePt = diagram.getViewport().toCanvasPoint(canvasPoint);
				
		//Add model elements from selection
		diagram.addModelElements(
				selection.toArray(), 
				wherePt, 
				false, 
				LoadCancelledException.decodeString(""));
	}
	
	/**
	 * Keeps us up to date with the current selection.
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		if (sel instanceof IStructuredSelection) 
			selection = (IStructuredSelection)sel;
		
		// Enablement is recomputed on every selection change. When the new selection is not
		// structured, the previous selection is kept and checked again.
		action.setEnabled(canAddSelection());
	}
}
