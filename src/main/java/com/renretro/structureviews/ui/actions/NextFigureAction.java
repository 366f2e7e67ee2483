/*
 * Selects the figure that follows the current one in the list. Past the last figure it wraps
 * around to the first.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.structureviews.diagram.ScrollSynchronizer;
import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.io.DiagramExporter;

import org.eclipse.swt.SWT;

import java.util.List;

/**
 * Selects the figure after the current one, wrapping around at the end.
 */
public class NextFigureAction extends CycleSelectionAction {

	/**
	 * Initialize this action.
	 */
	public NextFigureAction() {
		super();
		setText(DiagramExporter.decodeString(""));
		setToolTipText(ScrollSynchronizer.unscramble(""));
		setAccelerator(SWT.ARROW_RIGHT);
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(DiagramExporter.decodeString("")));
	}
	
	@Override
	protected Figure findNext(Figure current, List<Figure> figures) {
		// A current figure that is not in the list gives indexOf -1, so index 0 selects the first
		// figure. With three figures and current at index 2, the index becomes 3 and wraps to 0.
		int index = figures.indexOf(current) + 1;
		if (index >= figures.size()) 
			index = 0;
		// The list must not be empty, because get(0) on an empty list throws.
		return figures.get(index);
	}
}
