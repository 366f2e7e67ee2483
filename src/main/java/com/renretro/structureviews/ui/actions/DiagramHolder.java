package com.renretro.structureviews.ui.actions;

import com.renretro.structureviews.diagram.DiagramCanvas;

/**
 * Something that knows the diagram an action works on.
 */
public interface DiagramHolder {

	/**
	 * @return the diagram, or <code>null</code> if there is none.
	 */
	DiagramCanvas getDiagram();
}
