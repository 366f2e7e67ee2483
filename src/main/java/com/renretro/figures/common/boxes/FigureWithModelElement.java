package com.renretro.figures.common.boxes;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.selection.Selection;
import com.renretro.model.common.members.IModelType;

/**
 * A figure that shows a model type, as the outline sees it.
 */
public interface FigureWithModelElement {

	/**
	 * @return the type shown
	 */
	IModelType getModel();

	/**
	 * @return whether the figure is dimmed because the filter of the diagram leaves its type out
	 */
	boolean isDimmed();

	/**
	 * Scrolls the canvas to the figure.
	 * 
	 * @param state the drawing state the bounds are taken from
	 * @return the selection of the figure
	 */
	Selection reveal(DrawingState state);
}
