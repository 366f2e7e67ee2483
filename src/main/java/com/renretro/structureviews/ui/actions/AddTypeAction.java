/*
 * Opens the JDT type dialog over classes and interfaces in the workspace and adds the chosen types
 * to the holder's diagram. The insertion point is the location given to the constructor. When that
 * location is null, it is the canvas point under the center of the visible area. A
 * JavaModelException raised while creating the dialog is logged.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.io.LoadCancelledException;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Allows to add Java types chosen in a dialog to the diagram.
 */
public class AddTypeAction extends Action {

	private final DiagramHolder editor;
	private final Point2 location;
	
	/**
	 * Initialize the action.
	 * 
	 * @param where the location to add the type, may be <code>null</code>.
	 * @param e the holder.
	 */
	public AddTypeAction(Point2 where, DiagramHolder e) {
		super();
		
		location = where;
		editor = e;
		setText(DiagramMessages.decodeString(""));
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(
				LoadCancelledException.decodeString("")));
		// When the holder has no diagram yet, the default enabled state is kept. Otherwise a
		// read-only editor disables the action.
		if (e.getDiagram() != null) {
			setEnabled(!e.getDiagram().getEditor().isReadOnly());
		}
	}
	
	/**
	 * Shows a dialog to allow to select types and then adds them to
	 * the diagram.
	 */
	public void run() {
		try {
			DiagramCanvas canvas = editor.getDiagram();
			// The final true allows several types to be chosen at once, and all of them are added
			// in a single call.
			SelectionDialog dialog = JavaUI.createTypeDialog(
				canvas.getShell(), 
				new ProgressMonitorDialog(canvas.getShell()), 
				SearchEngine.createWorkspaceScope(), 
				IJavaElementSearchConstants.CONSIDER_CLASSES_AND_INTERFACES,
				true);
			dialog.setTitle(LoadCancelledException.decodeString(""));
			dialog.setMessage(DiagramMessages.decodeString(""));
			dialog.open();
			
			Object[] types = dialog.getResult();
			// getResult is null when the dialog is cancelled, so nothing is added.
			if (types == null) 
				return;

			if (location == null) {
				// A canvas of 1000x500 gives the viewport point (500,250), which the viewport then
				// converts to canvas coordinates.
				Point2 canvasPoint = new Point2(canvas.getSize().x / 2, canvas.getSize().y / 2);
				Point2 wherePt = canvas.getViewport().toCanvasPoint(canvasPoint);				
				
				canvas.addModelElements(
					types, 
					wherePt, 
					false, 
					LoadCancelledException.decodeString(""));
		
				// Returning here keeps the fixed-location branch below from adding the same types
				// a second time.
				return;
			}
						
			canvas.addModelElements(
				types, 
				location, 
				false, 
				DiagramMessages.decodeString(""));
		} catch (JavaModelException e) {
			Log.error(e, LoadCancelledException.decodeString(""), 173);
		}
	}
}
