/*
 * Answers getDiagram with the one diagram passed to its constructor, so actions built on it always
 * work on that diagram and not on the active one.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.structureviews.diagram.DiagramCanvas;

/**
 * Holds one given diagram, for the actions of that diagram's context menu.
 */
public class DefaultDiagramHolder implements DiagramHolder {

	private final DiagramCanvas diagram;

	/**
	 * @param diagram the diagram to hold.
	 */
	public DefaultDiagramHolder(DiagramCanvas diagram) {
		this.diagram = diagram;
	}

	/** @return the held diagram. */
	public DiagramCanvas getDiagram() {
		return diagram;
	}
}
