package com.renretro.structureviews.diagram;

import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.EventBus;
import com.renretro.model.api.util.ProjectLookup;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.render.DiagramPrinter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWTException;

/**
 * The {@link Job} for updating the diagram in a background
 * thread.
 * 
 * @see DiagramCanvas#startLayout(boolean, boolean, boolean, IProgressMonitor)
 */
class LayoutJob extends Job {

	/**
	 * Duration in ms of the last layout run.
	 * Default: 500ms
	 */
	public long elapsedMillis = 500;

	/**
	 * Is set to <code>true</code> when the crt. job is profiled
	 */
	public boolean profiling;

	/**
	 * The diagram this job updates.
	 */
	private final DiagramCanvas diagram;

	/**
	 * Whether the elements should be forced to update
	 * (i.e. discarding their caches) or not.
	 */
	public boolean refresh;

	/**
	 * The time in ms since 01/01/1970, when this job finished.
	 */
	private long finishTime;

	/**
	 * Constructor.
	 */
	public LayoutJob(DiagramCanvas diagram) {
		super(DiagramPrinter.decodeText(""));//$NON-NLS-1$

		this.diagram = diagram;
	}

	/**
	 * Updates the diagram model and refreshes the canvas.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		if (diagram.isDisposed()) {
			return Status.CANCEL_STATUS;
		}
		long startTime = 0;
		try {
			startTime = System.currentTimeMillis();
			getThread().setName(
					DiagramMessages.decode(
							"") + diagram.getFile().getName());//$NON-NLS-1$
			if ( profiling ) {
				ProjectLookup.prepare();
			}
			synchronized(diagram.getDiagramModel()) {
				diagram.getDiagramModel().loadFromFile(diagram.getFile(),
						refresh, monitor);
			}

			diagram.refreshAll();

			monitor.worked(1);
			if (!diagram.isDisposed()) {
				EventBus.DIAGRAM_CHANGED.post(new DiagramEvent(
						this, diagram));
				EventBus.layoutChanged.post(new DiagramEvent(this,
						diagram));
			}
			elapsedMillis = System.currentTimeMillis()
				- startTime;
		} catch (SWTException e) {
			Log.warning(DiagramPrinter.decodeText("") + e.getMessage()); //$NON-NLS-1$
		} catch (Exception e) {
			Log.error(e, DiagramMessages
					.decode(""), //$NON-NLS-1$
					158);
		}
		monitor.done();
		finishTime  = System.currentTimeMillis();
		return Status.OK_STATUS;
	}

	/**
	 * @return the time in ms since 01/01/1970, when this job finished.
	 */
	long getFinishTime() {
		return finishTime;
	}
}
