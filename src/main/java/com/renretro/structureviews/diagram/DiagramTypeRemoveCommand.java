package com.renretro.structureviews.diagram;

import com.renretro.core.command.Command;
import com.renretro.core.command.UndoableCommand;
import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.EventBus;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.io.DiagramExporter;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Remove an existing type from the diagram
 */
public class DiagramTypeRemoveCommand implements Command {
	private final DiagramRefreshCommand command;
	private final Point2 location;
	private final IModelType type;

	@Override
	public void undo(IProgressMonitor monitor) {
		if (this.command.canvas.getDiagramModel().removeFigureOfType(this.type) == null) {
			return;
		}
		this.command.canvas.markEditorDirty();
		this.command.canvas
				.setStatus(DiagramExporter
						.decodeString(""));
		EventBus.DIAGRAM_CHANGED.post(new DiagramEvent(this,
				this.command.canvas));
		EventBus.VIEWPORT_CHANGED.post(new DiagramEvent(this,
				this.command.canvas));
	}

	@Override
	public void redo(IProgressMonitor monitor) {
		this.command.canvas.createBox(this.type, this.location);
		
		EventBus.VIEWPORT_CHANGED.post(new DiagramEvent(this,
				this.command.canvas));
		this.command.canvas.markEditorDirty();
		this.command.canvas
				.setStatus(ScrollSynchronizer
						.unscramble(""));
		EventBus.DIAGRAM_CHANGED.post(new DiagramEvent(this,
				this.command.canvas));
	}

	@Override
	public UndoableCommand getUndoCommand() { 
		return this.command;
	}

	/**
	 * Remove a model type, with refresh-lite command
	 * @param loc the location to create the item if undoing the removal
	 * @param model the type to remove
	 * @param reset the diagram location reset command, w/out
	 *          the layout part
	 */
	public DiagramTypeRemoveCommand(
			final Point2 loc, final IModelType model, final DiagramRefreshCommand reset){
		this.location = loc;
		if (model == null) {
			Log.error(DiagramExporter.decodeString(""), 72);
		}
		this.type = model;
		this.command = reset;
	}

	/**
	 * @return whether this command should refresh the whole diagram
	 */
	public boolean refreshEditor() {
		this.command.canvas.startLayout(false, false, false, null);
		return true;
	}
}
