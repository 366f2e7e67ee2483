package com.renretro.structureviews.diagram;

import com.renretro.core.command.CommandGroup;
import com.renretro.core.command.ICommand;
import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.EventBus;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.model.common.members.IModelType;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.io.DiagramExporter;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The {@link ICommand} for adding an {@link IModelType} to the diagram.
 *
 */
class ModelTypeCommand implements ICommand {

	/**
	 * DiagramRefreshCommand, this simple command is owned by.
	 */
	private final DiagramRefreshCommand owner;

	/**
	 * The {@link IModelType} to add to the diagram.
	 */
	private final IModelType modelType;

	/**
	 * The location for the {@link IModelType} to add to the diagram.
	 */
	private final Point2 location;

	public CommandGroup getOwner() {
		return owner;
	}
	
	/**
	 * Constructor.
	 * @param modelType The type to add to the diagram
	 * @param location the location of the type in the diagram
	 * @param owner DiagramRefreshCommand owning this command
	 */
	ModelTypeCommand(IModelType modelType, Point2 location, DiagramRefreshCommand owner) {
		this.modelType = modelType;
		this.location = location;
		this.owner = owner;
	}
	
	/**
	 * Undo: removes the type from the diagram model.
	 */
	public void undo(IProgressMonitor m) {
		if (owner.canvas.getDiagramModel().removeFigureOfType(modelType) == null) {
			return;
		}
		owner.canvas.markEditorDirty();
		owner.canvas.setStatus(DiagramMessages.decode(""));  //$NON-NLS-1$
		EventBus.layoutChanged.post(
				new DiagramEvent(this, owner.canvas));
		EventBus.DIAGRAM_CHANGED.post(
				new DiagramEvent(this, owner.canvas));
	}

	/**
	 * Adds the type to the diagram.
	 */
	public void execute(IProgressMonitor m) {
		owner.canvas.createBox(modelType, location);
		EventBus.DIAGRAM_CHANGED.post(
				new DiagramEvent(this, owner.canvas));
		owner.canvas.markEditorDirty();
		owner.canvas.setStatus(DiagramExporter.decodeString(""));//$NON-NLS-1$
		EventBus.layoutChanged.post(
				new DiagramEvent(this, owner.canvas));
	}
	
	/**
	 * Redo: restarts the layout.
	 */
	public boolean redo() {
		owner.canvas.startLayout(false, false, false, null);
		return true;
	}
}
