/*
 * Diagram event that carries a selection in a public final field, along with the source and canvas
 * passed to DiagramEvent.
 */
package com.renretro.structureviews.diagram;

import com.renretro.core.events.DiagramEvent;
import com.renretro.figures.common.selection.Selection;

/**
 * Diagram selection event
 */
public class DiagramSelectionEvent extends DiagramEvent {
	public final Selection selection;

	public DiagramSelectionEvent(Object source, DiagramCanvas canvas, Selection selection) {
		super(source, canvas);
		this.selection = selection;
	}
}
