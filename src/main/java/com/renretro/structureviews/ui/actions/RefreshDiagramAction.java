package com.renretro.structureviews.ui.actions;

import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.render.DiagramPrinter;

import org.eclipse.jface.action.Action;

/**
 * Re-layout the diagram from the model.
 */
public class RefreshDiagramAction extends Action {
	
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
	public RefreshDiagramAction(DiagramHolder e) {
		setText(DiagramPrinter.decodeText(""));
		editor = e;
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(DiagramPrinter.decodeText("")));
		setToolTipText(DiagramPrinter.decodeText(""));
	}
	
	/**
	 * Lays out the diagram again.
	 */
	public void run() {
		editor.getDiagram().startLayout(true, false, false, null);
	}

}
