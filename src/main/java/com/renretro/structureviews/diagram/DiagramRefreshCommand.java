package com.renretro.structureviews.diagram;

import com.renretro.core.command.UndoableCommand;
import com.renretro.figures.common.drawing.util.Viewport;
import com.renretro.figures.common.selection.Selection;

/**
 * save the location of the diagram so as to be able to reset it without layout
 */
public class DiagramRefreshCommand implements UndoableCommand {
	public final com.renretro.figures.common.drawing.util.Viewport drawing;
	public final Selection selection;
	public final DiagramCanvas editor;

	@Override
	public void redo() {
		editor.setViewport(drawing, false, true);
		editor.selectItem(selection);
	}

	@Override
	public void undo() {
		editor.setViewport(drawing, false, true);
		editor.selectItem(selection);
	}

	/**
	 * @param canvas the canvas to get init
	 */
	public DiagramRefreshCommand(final DiagramCanvas canvas) {
		editor = canvas;
		drawing = canvas.getViewport();
		selection = canvas.getSelection();
	}

}
