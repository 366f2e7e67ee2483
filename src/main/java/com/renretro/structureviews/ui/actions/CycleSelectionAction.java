/*
 * Gives its subclasses a shared run, which finds the selected figure of the active diagram and
 * selects whatever figure the subclass's findNext picks from the diagram's sorted figures. run
 * stops early when there is no diagram or no figures, so findNext always receives a non-empty
 * list.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.boxes.FigureBox;
import com.renretro.figures.common.selection.SelectionFactory;
import com.renretro.structureviews.diagram.DiagramCanvas;

import java.util.List;

/**
 * Base class of the actions that move the selection of the active diagram from one figure to another.
 */
abstract class CycleSelectionAction extends DiagramAction {

	/**
	 * Chooses the figure to select.
	 * 
	 * @param current the selected figure, or <code>null</code> if none is selected
	 * @param figures the figures of the diagram in their order, never empty
	 * @return the figure to select
	 */
	protected abstract Figure findNext(Figure current, List<Figure> figures);

	/**
	 * Selects the figure chosen by {@link #findNext(Figure, List)}.
	 */
	public void run() {
		DiagramCanvas diagram = getDiagram();
		if (diagram == null)
			return;
		// findNext walks this sorted list; an empty diagram returns here, which is why findNext
		// never sees an empty list.
		List<Figure> figures = diagram.getDiagramModel().sortedFigures();
		if (figures.isEmpty())
			return;
		Figure current = null;
		// current becomes the first selected box that is a Figure in the sorted list; a selection
		// holding only boxes of other kinds leaves it null, and findNext gets null.
		for (FigureBox box : SelectionFactory.ofCanvas(diagram, diagram.getSelection())) {
			if (box instanceof Figure && figures.contains(box)) {
				current = (Figure) box;
				break;
			}
		}
		diagram.selectItem(SelectionFactory.forFigure(findNext(current, figures)));
	}
}
