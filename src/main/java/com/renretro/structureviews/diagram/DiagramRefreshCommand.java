package com.renretro.structureviews.diagram;

import com.renretro.core.command.UndoableCommand;
import com.renretro.figures.common.drawing.util.Viewport;
import com.renretro.figures.common.selection.Selection;

/**
 * save the location of the diagram so as to be able to reset it without layout
 */
public class DiagramRefreshCommand implements UndoableCommand {
	public final com.renretro.figures.common.drawing.util.Viewport viewport;
	public final Selection selection;
	public final DiagramCanvas canvas;

	@Override
	public void redo() {
		canvas.setViewport(viewport, false, true);
		canvas.selectItem(selection);
	}

	@Override
	public void undo() {
		canvas.setViewport(viewport, false, true);
		canvas.selectItem(selection);
	}

	/**
	 * @param canvas the canvas to get init
	 */
	public DiagramRefreshCommand(final DiagramCanvas canvas) {
		this.canvas = canvas;
		viewport = canvas.getViewport();
		selection = canvas.getSelection();
	}

}
