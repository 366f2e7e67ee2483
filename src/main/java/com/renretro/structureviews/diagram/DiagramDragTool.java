/*
 * Lets the user move one top-level figure on the diagram canvas by dragging it, driven by the
 * controller events the canvas dispatches. A drag start switches the tool from idle to dragging,
 * registers it as a painter and captures a scaled snapshot of the figure. Each move updates the
 * device-space origin where paint draws that snapshot. An end or a cancel returns to idle,
 * unregisters the painter and disposes the snapshot. On an end, the figure is moved by the
 * viewport change, and the first figure released in that drag also puts one command on the canvas
 * command stack.
 */
package com.renretro.structureviews.diagram;

import com.renretro.core.command.Command;
import com.renretro.core.command.UndoableCommand;
import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.EventBus;
import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.controller.ControllerEvent;
import com.renretro.figures.common.controller.DragCancelEvent;
import com.renretro.figures.common.controller.DragEndEvent;
import com.renretro.figures.common.controller.DragMoveEvent;
import com.renretro.figures.common.controller.DragStartEvent;
import com.renretro.figures.common.controller.MouseDownEvent;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.drawing.util.Renderer;
import com.renretro.figures.common.drawing.util.Viewport;
import com.renretro.figures.common.drawing.util.ViewportChange;
import com.renretro.figures.common.messages.PaintMessage;
import com.renretro.figures.common.selection.Selection;
import com.renretro.figures.common.selection.SelectionFactory;
import com.renretro.figures.common.util.Tool;
import com.renretro.figures.common.util.Units;
import com.renretro.structureviews.diagram.util.BackgroundCanvas;
import com.renretro.structureviews.diagram.util.DiagramUtilLabels;
import com.renretro.structureviews.diagram.util.Painter;
import com.renretro.structureviews.io.DiagramExporter;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

/**
 * tool for moving figures in the diagram canvas
 */
public class DiagramDragTool implements Tool, Painter {

	private final com.renretro.figures.common.boxes.Figure figure;
	/**
	 * Scaled snapshot owned by this tool; it is disposed and nulled when a drag ends or is
	 * cancelled, so paint must check both null and disposal.
	 */
	private Image dragImage;
	/**
	 * Only DRAGGING makes paint draw and makes move and end events act; the IDLE check on drag
	 * start keeps an active drag from being captured twice.
	 */
	private DragState state = DragState.IDLE; 
	private final DiagramCanvas canvas;
	private Point2 dragOrigin;

	@Override
	public void handleEvent(final ControllerEvent event) {
		// A press inside the figure always marks the event handled, which stops its dispatch to
		// further figures; the selection changes only for a toggle press on a top-level figure
		// while something is already selected.
		if (event instanceof MouseDownEvent) {
			MouseDownEvent mouse = (MouseDownEvent) event;
			if (this.figure.getBoundsIn(this.canvas.getCurrentRegion()).contains(mouse.point())) {
				Selection selection = this.canvas.getSelection();
				if (mouse.toggle && !selection.isEmpty() && this.figure.parent == null) {
					if (selection.contains(this.figure.getModel())) {
						this.canvas.selectItem(selection.toggleItem(this.figure.getModel()));
					} else {
						this.canvas.selectItem(selection.withItem(this.figure.getModel()));
					}
				}
				event.handled = true;
			}
		} else if (event instanceof DragStartEvent) {
			// Read-only editors ignore drag starts, so the state stays IDLE and later move events
			// do nothing.
			if (this.canvas.getEditor().isReadOnly()) {
				return;
			}
			if (this.state == DragState.IDLE) {
				DragStartEvent start = (DragStartEvent) event;
				if (this.figure.parent != null) {
					return;
				}
				Selection selection = this.canvas.getSelection();
				// A root figure starts dragging on any non-additive start, with no hit test and no
				// selection change; DiagramFigureList.checkDragStart sets additive only when the
				// press hit non-root figures and no root figure.
				if (this.figure.isRoot()) {
					if (!start.additive) {
						this.state = DragState.DRAGGING;
						this.canvas.addPainter(this);
						this.captureDragImage();
					}
				} else {
					// A non-root figure drags only if the start point is inside its bounds and
					// either the selection is single and the start toggles, or the start is
					// additive; any other start leaves it idle.
					if (this.figure.getBoundsIn(this.canvas.getCurrentRegion()).contains(start
							.point())) {
						if (selection.isSingle() && start.toggle) {
							this.canvas.selectItem(selection.toggleItem(this.figure.getModel()));
							this.state = DragState.DRAGGING;
							this.canvas.addPainter(this);
							this.captureDragImage();
							return;
						} else if (start.additive) {
							this.canvas.selectItem(SelectionFactory.forFigure(this.figure));
							this.state = DragState.DRAGGING;
							this.canvas.addPainter(this);
							this.captureDragImage();
							return;
						}
					}
				}
			}
		} else if (event instanceof DragMoveEvent) {
			if (this.canvas.getEditor().isReadOnly()) {
				return;
			}
			DragMoveEvent move = (DragMoveEvent) event;
			if (this.state == DragState.DRAGGING) {
				// The figure itself stays put during the move; the drag origin is its model origin
				// mapped to device space and offset by the change, so only the snapshot follows
				// the pointer.
				ViewportChange moved = move.translator.translate(move.point);
				this.dragOrigin = this.canvas.getViewport()
						.toDevice(this.figure.getBoundsIn(this.canvas.getCurrentRegion())
								.getOrigin()).offsetBy(moved);
				this.canvas.scheduleRedraw();
			}

		} else if (event instanceof DragEndEvent) {
			if (this.canvas.getEditor().isReadOnly()) {
				event.setMessage(DiagramExporter.decodeString(""));
				event.handled = true;
				return;
			}
			DragEndEvent end = (DragEndEvent) event;
			if (this.state == DragState.DRAGGING) {
				// Leaving DRAGGING and removing the painter before disposal keeps paint from
				// touching the disposed image.
				this.state = DragState.IDLE;
				this.canvas.removePainter(this);
				if (this.dragImage != null && !this.dragImage.isDisposed()) {
					this.dragImage.dispose();
					this.dragImage = null;
				}

				final ViewportChange change = end.getTranslator().translate(end.point);
				// the first figure dropped records the move of all figures dropped with it, as one command
				final List<Figure> moved = end.getReleased();
				// Emptiness is read before this figure is released, so only the first figure
				// released in this drag creates the command; the others only apply the change to
				// themselves.
				boolean first = moved.isEmpty();
				end.release(this.figure);
				// The stack's enabled flag is saved here and written back after the dispatch
				// below.
				boolean wasEnabled = this.canvas.getCommandStack().isEnabled();
				if (first) this.canvas.getCommandStack().execute(new Command() {

					private final ViewportChange viewportChange = change;
					// Built with the command, so it records the canvas viewport and selection at
					// drop time; the stack reaches it through getUndoCommand.
					private final UndoableCommand undo = new DiagramRefreshCommand(
							DiagramDragTool.this.canvas);

					@Override
					public boolean refreshEditor() {
						return false;
					}

					@Override
					public void redo(IProgressMonitor monitor) {
						// Redo sends the stored change to every figure in the released list, then
						// refreshes, sets the status, marks the editor dirty and posts a diagram
						// change; undo below does the same with the reversed change.
						for (Figure f : moved) {
							f.dispatch(this.viewportChange);
						}
						DiagramDragTool.this.canvas.refreshAll();
						DiagramDragTool.this.canvas
								.setStatus(DiagramLayers
										.unscramble("")
										+ DiagramDragTool.this.figure.getModel()
												.getFullyQualifiedName());
						DiagramDragTool.this.canvas.markEditorDirty();
						EventBus.DIAGRAM_CHANGED.post(new DiagramEvent(this,
								DiagramDragTool.this.canvas));
					}

					@Override
					public void undo(IProgressMonitor monitor) {
						for (Figure f : moved) {
							f.dispatch(this.viewportChange.reverse());
						}
						DiagramDragTool.this.canvas.refreshAll();
						DiagramDragTool.this.canvas
								.setStatus(DiagramExporter.decodeString("")
										+ DiagramDragTool.this.figure.getModel()
												.getFullyQualifiedName());
						DiagramDragTool.this.canvas.markEditorDirty();
						EventBus.DIAGRAM_CHANGED.post(new DiagramEvent(this,
								DiagramDragTool.this.canvas));
					}

					@Override
					public UndoableCommand getUndoCommand() {
						return this.undo;
					}
				});

				// This figure is moved here whether or not it was the one that created the
				// command.
				this.figure.dispatch(change);
				this.canvas.getCommandStack().setEnabled(wasEnabled);
				EventBus.DIAGRAM_CHANGED.post(new DiagramEvent(this, this.canvas));
				end.getTranslator();
				this.canvas.markEditorDirty();
			}

		} else if (event instanceof DragCancelEvent) {
			if (this.state == DragState.DRAGGING) {
				this.state = DragState.IDLE;
				this.canvas.removePainter(this);
				if (this.dragImage != null && !this.dragImage.isDisposed()) {
					this.dragImage.dispose();
					this.dragImage = null;
				}
				this.canvas.scheduleRedraw();
			}
		}
	}

	/**
	 * creates a new controller
	 * 
	 * @param figure the figure we drag
	 */
	DiagramDragTool(Figure figure) {
		this.figure = figure;
		this.canvas = (DiagramCanvas) figure.canvas;
	}

	/**
	 * Renders the figure into an offscreen image and scales that image to the
	 * current viewport, so it can be painted while dragging.
	 */
	private void captureDragImage() {
		int pixelW = Units.toPixels(this.figure.getBoundsIn(this.canvas.getCurrentRegion())
				.getWidth());
		int pixelH = Units.toPixels(this.figure.getBoundsIn(this.canvas.getCurrentRegion())
				.getHeight());
		Image figureImage = new Image(this.canvas.getDisplay(), pixelW, pixelH);
		Region figureBounds = this.figure.getBoundsIn(this.canvas.getCurrentRegion());
		Region canvasBounds = this.canvas.getViewport().toDevice(figureBounds);
		this.dragOrigin = canvasBounds.getOrigin();
		// Converting the pixel size to device units sizes the drag image at the canvas zoom.
		int finalWidth = Units.toPixels(this.canvas.getViewport().toDeviceUnits(
				pixelW));
		int finalHeight = Units.toPixels(this.canvas.getViewport().toDeviceUnits(
				pixelH));

		GC gc = new GC(figureImage);
		// The capture viewport's origin is the figure's own origin, so the figure paints at the
		// snapshot's top-left corner.
		Viewport captureViewport = new Viewport(this.figure.getBoundsIn(
				this.canvas.getCurrentRegion()).getOrigin(), this.canvas.getViewport().getFontName(),
				this.canvas.getViewport().getFontSize());
		Renderer canvas = new BackgroundCanvas(gc, this.canvas.getDisplay(),
				captureViewport, this.canvas.getCurrentRegion(), null, false);
		
		this.figure.dispatch(new PaintMessage(canvas, this.figure.getModel(), false));
		if (this.dragImage != null && !this.dragImage.isDisposed()) {
			this.dragImage.dispose();
		}
		this.dragImage = new Image(this.canvas.getDisplay(),
				DiagramUtilLabels.toRectangle(canvasBounds));
		
		GC scaler = new GC(this.dragImage);
		// Scales the whole snapshot into the drag image; for example, a 200 by 100 snapshot, at a
		// zoom where toDeviceUnits halves sizes, is drawn as 100 by 50.
		scaler.drawImage(figureImage, 0, 0, pixelW, pixelH, 0, 0, finalWidth,
				finalHeight);
		canvas.flush();
		gc.dispose();
		figureImage.dispose();
		scaler.dispose();
	}

	@Override
	public void paint(GC gc) {
		if (this.state == DragState.DRAGGING) {
			// Alpha 180 out of 255 makes the snapshot partly transparent over the diagram.
			gc.setAlpha(180);
			int x = Units.toPixels(this.dragOrigin.getX());
			int y = Units.toPixels(this.dragOrigin.getY());
			if (this.dragImage == null) {
				return;
			}
			if (this.dragImage.isDisposed()) {
				return;
			}

			gc.drawImage(this.dragImage, x, y);
		}
	}

}
