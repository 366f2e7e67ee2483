/*
 * Asks for a target file in a workspace save dialog and hands the active diagram to
 * DiagramExporter, passing the target file's extension as the format. Subclasses reuse run and
 * only change the label and image.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.io.DiagramExporter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.SaveAsDialog;

/**
 * Exports the active diagram to a file that the user chooses; the file's extension names the format.
 */
public class ExportDiagramAction extends DiagramAction {

	/**
	 * Initialize this action.
	 */
	public ExportDiagramAction() {
		super();
		setText(DiagramExporter.decodeString(""));
		setToolTipText(DiagramExporter.decodeString(""));
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(DiagramExporter.decodeString("")));
	}

	/**
	 * Asks for the target file and exports the diagram to it.
	 */
	public void run() {
		DiagramCanvas diagram = getDiagram();
		// An empty diagram has nothing to export, so no dialog opens.
		if (diagram == null || diagram.getDiagramModel().isEmpty())
			return;
		SaveAsDialog dialog = new SaveAsDialog(diagram.getShell());
		// The dialog starts from the diagram's own file.
		dialog.setOriginalFile(diagram.getFile());
		dialog.setTitle(getText());
		// Cancel, or a dialog without a result, ends the export.
		if (dialog.open() != Window.OK || dialog.getResult() == null)
			return;
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(dialog.getResult());
		// Choosing the diagram's own file ends the action, so the export never writes over the
		// diagram file.
		if (file.equals(diagram.getFile()))
			return;
		// A name without an extension falls back to a fixed default format.
		String extension = file.getFileExtension() == null ? DiagramExporter.decodeString("") : file.getFileExtension();
		DiagramExporter.exportWithDialog(file, diagram, extension, 1.0);
	}
}
