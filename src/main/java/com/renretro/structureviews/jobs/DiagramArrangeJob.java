/*
 * Eclipse background job that arranges a diagram canvas's figures, repaints the canvas and records
 * the result as a command on the diagram's stack. run first snapshots the figures in a
 * LayoutCommand, then drives FigureArranger through prepare, an optional applyLayout and arrange,
 * and finish. It checks the monitor between stages and refreshes the canvas before returning on
 * cancel. After arranging it waits for a repaint, posts layout and change events, and executes the
 * command on the stack while keeping its dirty flag. Callers set figures and layoutRequested
 * before the job runs.
 */
package com.renretro.structureviews.jobs;

import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.EventBus;
import com.renretro.figures.common.arrange.CancelCheck;
import com.renretro.figures.common.arrange.FigureArranger;
import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.DrawingRegion;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.diagram.util.DiagramUtilLabels;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class DiagramArrangeJob extends Job {
    
    private final DiagramCanvas diagram;
    /**
     * When false, only prepare and finish run; applyLayout and arrange are skipped.
     */
    public boolean layoutRequested;
    public Figure[] figures;
    
    /**
     * Created once per job and handed to the arranger on each run.
     */
    public final DrawingRegion drawer;
    
    public DiagramArrangeJob(final DiagramCanvas diagram) {
        super(DiagramMessages.decodeString(""));
        this.diagram = diagram;
        this.drawer = new DrawingRegion(DiagramUtilLabels.unscramble(""), diagram, false);
    }
    
    @Override
    public IStatus run(final IProgressMonitor monitor) {
        
        try {
            
            // Adapts the job monitor to CancelCheck so that arrange and finish can stop partway
            // through.
            final CancelCheck checker = new CancelCheck() {
                @Override
                public boolean isCancelled() {
                    return monitor.isCanceled();
                }
            };
            
            this.getThread().setName(
                    DiagramMessages.decodeString("") + diagram.getFile().getName());
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            // Built before the arranger changes anything, so its constructor snapshots the figures
            // and drawing region as they were before this run.
            final LayoutCommand cmd = new LayoutCommand(this.diagram);
            
            monitor.subTask(DiagramUtilLabels.unscramble(""));
            final FigureArranger arranger = new FigureArranger(this.diagram, this.figures, drawer);
            arranger.describeStep();
            
            arranger.prepare();
            
            if (this.layoutRequested) {
                arranger.applyLayout();
                monitor.worked(1);
                if (monitor.isCanceled()) {
                    // The canvas is refreshed before returning so that any partly arranged figures
                    // are redrawn.
                    diagram.refreshAll();
                    return Status.CANCEL_STATUS;
                }
                
                monitor.subTask(DiagramMessages.decodeString("") + arranger.describeStep() + DiagramUtilLabels.unscramble(""));
                arranger.arrange(checker);
            }
            if (monitor.isCanceled()) {
                diagram.refreshAll();
                return Status.CANCEL_STATUS;
            }
            
            monitor.subTask(DiagramMessages.decodeString("") + arranger.describeStep() + DiagramUtilLabels.unscramble(""));
            arranger.finish(checker);
            arranger.setProgress(100);
            monitor.worked(1);
            
            if (monitor.isCanceled()) {
                diagram.refreshAll();
                return Status.CANCEL_STATUS;
            }
            
            monitor.subTask(DiagramMessages.decodeString(""));
            monitor.worked(1);
            
            // start marks the moment after which a paint counts as done for the wait below.
            final long start = System.currentTimeMillis();
            
            diagram.refreshAll();
            int count = 0;
            // Polls every 100 ms until the canvas paints after start. count stops it after 99
            // sleeps, about 9.9 seconds, and is not advanced once the paint condition is already
            // met.
            while (diagram.lastPaintTime < start && ++count < 100) {
                Thread.sleep(100);
            }
            // updateView runs later on the UI thread, so the canvas may already be disposed by
            // then.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (!diagram.isDisposed()) {
                        diagram.updateView(false);
                    }
                }
            });
            // Blocks the job thread for another second regardless of paint state, before the
            // redraw and events.
            Thread.sleep(1000);
            
            diagram.scheduleRedraw();
            EventBus.layoutChanged.post(new DiagramEvent(this, this.diagram));
            this.diagram.markEditorDirty();
            EventBus.DIAGRAM_CHANGED.post(new DiagramEvent(this, this.diagram));
            
            // Must follow arrangement so that the command's second snapshot holds the arranged
            // positions.
            cmd.captureFigures();
            // The stack's dirty flag is saved and restored around execute, so running the command
            // leaves it unchanged; markEditorDirty above is a separate call.
            final boolean wasDirty = diagram.getCommandStack().isDirty();
            diagram.getCommandStack().execute(cmd);
            this.diagram.getCommandStack().setDirty(wasDirty);
            
            monitor.done();
            return Status.OK_STATUS;
            
        } catch (final Throwable t) {
            // Any Throwable, including an InterruptedException from the sleeps, is logged and
            // reported as CANCEL_STATUS; monitor.done is not called on this path.
            Log.error(t, DiagramUtilLabels.unscramble(""), 231);
            return Status.CANCEL_STATUS;
        }
    }
}
