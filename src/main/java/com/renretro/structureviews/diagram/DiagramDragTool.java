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
	private Image dragImage;
	private DragState state = DragState.IDLE; 
	private final DiagramCanvas editor;
	private Point2 dragOrigin;

	@Override
	public void handleEvent(final ControllerEvent event) {
		if (event instanceof MouseDownEvent) {
			MouseDownEvent mouse = (MouseDownEvent) event;
			if (this.figure.getBoundsIn(this.editor.getCurrentRegion()).contains(mouse.point())) {
				Selection selection = this.editor.getSelection();
				if (mouse.toggle && !selection.isEmpty() && this.figure.parent == null) {
					if (selection.contains(this.figure.getModel())) {
						this.editor.selectItem(selection.toggleItem(this.figure.getModel()));
					} else {
						this.editor.selectItem(selection.withItem(this.figure.getModel()));
					}
				}
				event.handled = true;
			}
		} else if (event instanceof DragStartEvent) {
			if (this.editor.getEditor().isReadOnly()) {
				return;
			}
			if (this.state == DragState.IDLE) {
				DragStartEvent start = (DragStartEvent) event;
				if (this.figure.parent != null) {
					return;
				}
				Selection selection = this.editor.getSelection();
				if (this.figure.isRoot()) {
					if (!start.additive) {
						this.state = DragState.DRAGGING;
						this.editor.addPainter(this);
						this.captureDragImage();
					}
				} else {
					if (this.figure.getBoundsIn(this.editor.getCurrentRegion()).contains(start
							.point())) {
						if (selection.isSingle() && start.toggle) {
							this.editor.selectItem(selection.toggleItem(this.figure.getModel()));
							this.state = DragState.DRAGGING;
							this.editor.addPainter(this);
							this.captureDragImage();
							return;
						} else if (start.additive) {
							this.editor.selectItem(SelectionFactory.forFigure(this.figure));
							this.state = DragState.DRAGGING;
							this.editor.addPainter(this);
							this.captureDragImage();
							return;
						}
					}
				}
			}
		} else if (event instanceof DragMoveEvent) {
			if (this.editor.getEditor().isReadOnly()) {
				return;
			}
			DragMoveEvent move = (DragMoveEvent) event;
			if (this.state == DragState.DRAGGING) {
				ViewportChange moved = move.translator.translate(move.point);
				this.dragOrigin = this.editor.getViewport()
						.toDevice(this.figure.getBoundsIn(this.editor.getCurrentRegion())
								.getOrigin()).offsetBy(moved);
				this.editor.scheduleRedraw();
			}

		} else if (event instanceof DragEndEvent) {
			if (this.editor.getEditor().isReadOnly()) {
				event.setMessage(DiagramExporter.decodeString(""));
				event.handled = true;
				return;
			}
			DragEndEvent end = (DragEndEvent) event;
			if (this.state == DragState.DRAGGING) {
				this.state = DragState.IDLE;
				this.editor.removePainter(this);
				if (this.dragImage != null && !this.dragImage.isDisposed()) {
					this.dragImage.dispose();
					this.dragImage = null;
				}

				final ViewportChange change = end.getTranslator().translate(end.point);
				// the first figure dropped records the move of all figures dropped with it, as one command
				final List<Figure> moved = end.getReleased();
				boolean first = moved.isEmpty();
				end.release(this.figure);
				boolean wasEnabled = this.editor.getCommandStack().isEnabled();
				if (first) this.editor.getCommandStack().execute(new Command() {

					private final ViewportChange viewportChange = change;
					private final UndoableCommand undo = new DiagramRefreshCommand(
							DiagramDragTool.this.editor);

					@Override
					public boolean refreshEditor() {
						return false;
					}

					@Override
					public void redo(IProgressMonitor monitor) {
						for (Figure f : moved) {
							f.dispatch(this.viewportChange);
						}
						DiagramDragTool.this.editor.refreshAll();
						DiagramDragTool.this.editor
								.setStatus(DiagramLayers
										.unscramble("")
										+ DiagramDragTool.this.figure.getModel()
												.getFullyQualifiedName());
						DiagramDragTool.this.editor.markEditorDirty();
						EventBus.DIAGRAM_CHANGED.post(new DiagramEvent(this,
								DiagramDragTool.this.editor));
					}

					@Override
					public void undo(IProgressMonitor monitor) {
						for (Figure f : moved) {
							f.dispatch(this.viewportChange.reverse());
						}
						DiagramDragTool.this.editor.refreshAll();
						DiagramDragTool.this.editor
								.setStatus(DiagramExporter.decodeString("")
										+ DiagramDragTool.this.figure.getModel()
												.getFullyQualifiedName());
						DiagramDragTool.this.editor.markEditorDirty();
						EventBus.DIAGRAM_CHANGED.post(new DiagramEvent(this,
								DiagramDragTool.this.editor));
					}

					@Override
					public UndoableCommand getUndoCommand() {
						return this.undo;
					}
				});

				this.figure.dispatch(change);
				this.editor.getCommandStack().setEnabled(wasEnabled);
				EventBus.DIAGRAM_CHANGED.post(new DiagramEvent(this, this.editor));
				end.getTranslator();
				this.editor.markEditorDirty();
			}

		} else if (event instanceof DragCancelEvent) {
			if (this.state == DragState.DRAGGING) {
				this.state = DragState.IDLE;
				this.editor.removePainter(this);
				if (this.dragImage != null && !this.dragImage.isDisposed()) {
					this.dragImage.dispose();
					this.dragImage = null;
				}
				this.editor.scheduleRedraw();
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
		this.editor = (DiagramCanvas) figure.canvas;
	}

	/**
	 * Renders the figure into an offscreen image and scales that image to the
	 * current viewport, so it can be painted while dragging.
	 */
	private void captureDragImage() {
		int pixelW = Units.toPixels(this.figure.getBoundsIn(this.editor.getCurrentRegion())
				.getWidth());
		int pixelH = Units.toPixels(this.figure.getBoundsIn(this.editor.getCurrentRegion())
				.getHeight());
		Image figureImage = new Image(this.editor.getDisplay(), pixelW, pixelH);
		Region figureBounds = this.figure.getBoundsIn(this.editor.getCurrentRegion());
		Region canvasBounds = this.editor.getViewport().toDevice(figureBounds);
		this.dragOrigin = canvasBounds.getOrigin();
		int finalWidth = Units.toPixels(this.editor.getViewport().toDeviceUnits(
				pixelW));
		int finalHeight = Units.toPixels(this.editor.getViewport().toDeviceUnits(
				pixelH));

		GC gc = new GC(figureImage);
		Viewport captureViewport = new Viewport(this.figure.getBoundsIn(
				this.editor.getCurrentRegion()).getOrigin(), this.editor.getViewport().getFontName(),
				this.editor.getViewport().getFontSize());
		Renderer canvas = new BackgroundCanvas(gc, this.editor.getDisplay(),
				captureViewport, this.editor.getCurrentRegion(), null, false);
		
		this.figure.dispatch(new PaintMessage(canvas, this.figure.getModel(), false));
		if (this.dragImage != null && !this.dragImage.isDisposed()) {
			this.dragImage.dispose();
		}
		this.dragImage = new Image(this.editor.getDisplay(),
				DiagramUtilLabels.toRectangle(canvasBounds));
		
		GC scaler = new GC(this.dragImage);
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
