/*
 * Background job that places a list of model types in the diagram, one box per type, moving the
 * drop point diagonally after each. After the loop it has the UI thread arrange the new figures,
 * executes a refresh command, restores the command stack's enabled state, restarts layout, posts a
 * change event, selects the added types and puts a count in the status line. Any exception is
 * logged and turned into a warning status.
 */
package com.renretro.structureviews.diagram;

import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.EventBus;
import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.selection.SelectionFactory;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.util.Log;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * A job which adds {@link IModelType}s to the diagram at a given position.
 *
 */
class TypeLayoutJob extends Job {

	private final DiagramCanvas diagram;
	private final List<IModelType> modelTypes;
	private final Figure[] figures;
	/**
	 * Advanced by 30, 30 after each type, so after run it holds the point following the last box.
	 */
	private Point2 position;
	private boolean previouslyEnabled;

	/**
	 * Constructor.
	 * @param diagram The DiagramEditor
	 * @param modelTypes the types to add; one figure is created per entry.
	 * @param position The position in diagram coordinates.
	 */
	TypeLayoutJob(DiagramCanvas diagram, List<IModelType> modelTypes, Point2 position) {
		super(DiagramFigureList.decodeString(""));//$NON-NLS-1$
		this.diagram = diagram;
		this.modelTypes = modelTypes;
		figures = new Figure[modelTypes.size()];
		this.position = position;
	}
	
	/**
	 * Adds the figures for the types and lays out the diagram.
	 */
	@Override
	public IStatus run(IProgressMonitor monitor) {

		try {
			// Saved so that setEnabled can restore it once the additions are done.
			previouslyEnabled = diagram.getCommandStack().isEnabled();
			
			monitor.beginTask(DiagramLayers.decode(""), modelTypes.size()); //$NON-NLS-1$
			for(int i = 0; i < modelTypes.size();i++){
				IModelType m = modelTypes.get(i);
				monitor.subTask(m.getElementName());
				
				// Each type first goes through the command stack with a fresh
				// DiagramRefreshCommand as owner; its box is then created directly.
				diagram.getCommandStack().execute(new DiagramTypeRemoveCommand(position, m, new DiagramRefreshCommand(diagram)));

				figures[i] = diagram.createBox(m, position);
				// Starting at (100, 100), three types land at (100, 100), (130, 130) and (160,
				// 160).
				position = position.offset(30, 30);

				monitor.worked(1);
				// Cancellation is checked only after a type has been placed, so the current type
				// is always finished.
				if (monitor.isCanceled()) {
					break;
				}
			}
			monitor.done();
			
			diagram.markEditorDirty();
			// The array length equals the number of types, so an empty list skips the arrange;
			// syncExec blocks this job until the UI thread has run it.
			if(figures.length > 0)
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						diagram.scheduleArrange(false, false, figures);
					}
				});
					
			diagram.getCommandStack().executeCommand(new DiagramRefreshCommand(diagram));
			diagram.getCommandStack().setEnabled(previouslyEnabled);
			diagram.startLayout(false, false, false, new NullProgressMonitor());
			EventBus.DIAGRAM_CHANGED.post(
					new DiagramEvent(this, diagram));

			// select the added types
			diagram.selectItem(SelectionFactory.forTypes(modelTypes));
		
		diagram.setStatus(
				DiagramFigureList.decodeString(
						"") +modelTypes.size()
						+ DiagramLayers.decode(""));
		
		} catch (Exception e) {
			Log.error(e, 	DiagramFigureList.decodeString(
					"") + diagram.getFile().getName(), 109);//$NON-NLS-1$
			// Failures are reported as a warning rather than an error status.
			return new Status(
					Status.WARNING, com.renretro.structureviews.Activator.PLUGIN_ID, 0,
					DiagramLayers.decode(""), e); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
}
