/*
 * Selects the figure before the current one in the list. Before the first figure it wraps around
 * to the last.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.io.LoadCancelledException;

import org.eclipse.swt.SWT;

import java.util.List;

/**
 * Selects the figure before the current one, wrapping around at the start.
 */
public class PreviousFigureAction extends CycleSelectionAction {
	
	/**
	 * Initialize this action.
	 */
	public PreviousFigureAction() {
		super();
		setText(DiagramFigureList.decodeString(""));
		setToolTipText(LoadCancelledException.decodeString(""));
		setAccelerator(SWT.ARROW_LEFT);
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(DiagramFigureList.decodeString("")));
	}
	
	@Override
	protected Figure findNext(Figure current, List<Figure> figures) {
		// Current at index 0 gives -1, which wraps to size-1. A figure that is absent gives -2,
		// which also maps to the last figure.
		int index = figures.indexOf(current) - 1;
		if (index < 0) 
			index = figures.size() - 1;
		// The list must not be empty, because get(-1) would throw.
		return figures.get(index);
	}	
}
