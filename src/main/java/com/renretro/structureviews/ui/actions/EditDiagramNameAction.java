/*
 * Asks for a new diagram title in an input dialog that starts with the current title, then stores
 * the answer on the diagram's root figure. The diagram is fetched from the DiagramHolder on each
 * run, so the holder decides which diagram gets renamed.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.diagram.util.DiagramImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

/**
 * Lets the user change the title of a diagram.
 */
public class EditDiagramNameAction extends Action {

	/**
	 * The editor to operate on.
	 * @see DiagramHolder#getDiagram()
	 */
	private final DiagramHolder editor;

	/**
	 * Initializes the action.
	 * 
	 * @param e the holder of the diagram to operate on.
	 */
	public EditDiagramNameAction(DiagramHolder e) {
		editor = e;
		setText(DiagramFigureList.decodeString(""));
		setToolTipText(DiagramFigureList.decodeString(""));
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(DiagramFigureList.decodeString("")));
	}

	/**
	 * Asks for the new title and sets it.
	 */
	public void run() {
		DiagramCanvas diagram = editor.getDiagram();
		// A missing or read-only diagram is left alone, and no dialog is shown.
		if (diagram == null || diagram.getEditor().isReadOnly())
			return;
		InputDialog dialog = new InputDialog(diagram.getShell(), DiagramFigureList.decodeString(""),
				DiagramFigureList.decodeString(""), diagram.getTitle(), null);
		// Cancel leaves the title unchanged.
		if (dialog.open() != Window.OK)
			return;
		diagram.rootFigure.setTitle(dialog.getValue());
		// Marks the editor dirty and then redraws everything, so the new title appears at once.
		diagram.markEditorDirty();
		diagram.refreshAll();
	}
}
