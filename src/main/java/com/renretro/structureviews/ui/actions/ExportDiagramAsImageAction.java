/*
 * Reuses ExportDiagramAction's run unchanged and only replaces the label, tooltip and image set by
 * the parent constructor, so the target's extension still decides the format.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.render.DiagramPrinter;

/**
 * Exports the active diagram as an image to a file that the user chooses.
 */
public class ExportDiagramAsImageAction extends ExportDiagramAction {

	/**
	 * Initialize this action.
	 */
	public ExportDiagramAsImageAction() {
		super();
		setText(DiagramPrinter.decodeText(""));
		setToolTipText(DiagramPrinter.decodeText(""));
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(DiagramPrinter.decodeText("")));
	}
}
