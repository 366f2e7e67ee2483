/*
 * Undoable operation holding two snapshots of a diagram's figures and the drawing region taken at
 * construction. The constructor captures the initial figures and captureFigures captures the
 * arranged ones. execute applies the initial snapshot and restoreFigures applies the arranged one,
 * both with the same saved region, so captureFigures must run before restoreFigures.
 */
package com.renretro.structureviews.jobs;

import com.renretro.core.command.UndoCommand;
import com.renretro.core.command.UndoableOperation;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.util.FigureSummary;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.DiagramRefreshCommand;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

class LayoutCommand implements UndoableOperation {
    
    private final DiagramCanvas diagram;
    /**
     * Stays null until captureFigures is called.
     */
    private List<FigureSummary> arrangedFigures;
    private final List<FigureSummary> initialFigures;
    /**
     * Taken once at construction and reused by both execute and restoreFigures.
     */
    private final DrawingState savedState;
    
    
    LayoutCommand(DiagramCanvas diagram) {
        this.diagram = diagram;
        this.savedState = diagram.getCurrentRegion();
        initialFigures = diagram.getDiagramModel().snapshotAll(diagram.getViewport());
    }
    
    @Override
    public void execute(IProgressMonitor monitor) {
        this.diagram.updateModel(initialFigures, savedState);
    }
    
    void captureFigures() {
        arrangedFigures = diagram.getDiagramModel().snapshotAll(diagram.getViewport());
    }
    
    @Override
    public void restoreFigures(IProgressMonitor monitor) {
        // Passes null figures to updateModel if captureFigures was never called.
        this.diagram.updateModel(arrangedFigures, savedState);
    }
    
    @Override
    public UndoCommand createUndoCommand() {
        // Each call returns a new refresh command for the same canvas.
        return new DiagramRefreshCommand(diagram);
    }
    
    @Override
    public boolean isUndoable() {
        return true;
    }
    
}
