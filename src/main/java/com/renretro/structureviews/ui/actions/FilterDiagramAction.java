/*
 * Opens the filter dialog for either a fixed diagram or the active one. A diagram given to the
 * constructor or to setDiagram is used while it is not disposed; otherwise getDiagram falls back
 * to the active diagram. run skips read-only diagrams.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.filters.api.ui.FilterDialog;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.ScrollSynchronizer;
import com.renretro.structureviews.diagram.util.DiagramImages;

/**
 * Lets the user edit the filter script of a diagram, which chooses what the diagram shows and in which style.
 */
public class FilterDiagramAction extends DiagramAction {

	/** The diagram to operate on; <code>null</code> for the active diagram. */
	private DiagramCanvas diagram;

	/**
	 * Initialize this action for the active diagram.
	 */
	public FilterDiagramAction() {
		super();
		setText(ScrollSynchronizer.decode(""));
		setToolTipText(ScrollSynchronizer.decode(""));
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(ScrollSynchronizer.decode("")));
	}

	/**
	 * Initialize this action for the given diagram.
	 */
	public FilterDiagramAction(DiagramCanvas diagram) {
		this();
		this.diagram = diagram;
	}

	/**
	 * Sets the diagram to operate on.
	 */
	public void setDiagram(DiagramCanvas diagram) {
		this.diagram = diagram;
	}

	/**
	 * @return the set diagram if it is still shown, else the active diagram.
	 */
	protected DiagramCanvas getDiagram() {
		// A disposed diagram, such as one whose editor was closed, is passed over for the active
		// diagram, so the action keeps working after its diagram is gone.
		if (diagram != null && !diagram.isDisposed())
			return diagram;
		return super.getDiagram();
	}

	/**
	 * Opens the filter dialog, which applies the new filter script to the diagram or shows its errors.
	 */
	public void run() {
		DiagramCanvas target = getDiagram();
		if (target == null || target.getEditor().isReadOnly())
			return;
		// The dialog receives the diagram's editor, not the canvas.
		new FilterDialog(target.getShell(), target.getEditor()).open();
	}
}
