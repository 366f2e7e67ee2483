/*
 * Writes a diagram to a file. It copies the canvas's figures and takes each one's position in the
 * canvas's current drawing state. Figures with a model type become records, which DiagramXmlWriter
 * writes together with the root figure's filter script. The progress monitor is always ended, even
 * when writing fails.
 */
package com.renretro.structureviews.io;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.FigureRecord;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Saves a diagram to a file: the types of its figures, where the figures stand, and the filter script.
 */
public class DiagramSaveOperation {

	private final DiagramCanvas canvas;
	private final IFile file;

	/**
	 * Creates the operation.
	 * 
	 * @param canvas the diagram to save
	 * @param file the file to write
	 */
	public DiagramSaveOperation(DiagramCanvas canvas, IFile file) {
		this.canvas = canvas;
		this.file = file;
	}

	/**
	 * Writes the file and ends with {@code monitor.done()}.
	 * 
	 * @throws com.renretro.core.util.PersistenceException if the file cannot be written
	 */
	public void run(IProgressMonitor monitor) {
		// A null monitor is replaced so the writer always receives one.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			List<Figure> figures = canvas.getDiagramModel().copyFigures();
			DrawingState state = canvas.getCurrentRegion();
			List<FigureRecord> records = new ArrayList<FigureRecord>();
			for (Figure figure : figures) {
				// Only figures with a model type become records; the rest are left out of the
				// file.
				if (figure.getModelType() == null) {
					continue;
				}
				Point2 position = figure.getBoundsFor(state);
				records.add(FigureRecord.of(figure.getModelType(), position.getX(), position.getY()));
			}
			DiagramXmlWriter.writeDiagramFile(records, file, monitor, canvas.rootFigure.getFilterScript(),
					DiagramXmlWriter.emptyValue);
		} finally {
			monitor.done();
		}
	}
}
