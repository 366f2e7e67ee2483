/*
 * Eclipse view that shows a scaled-down picture of the diagram in the active DiagramEditor, with a
 * translucent rectangle marking the editor's visible region; dragging that rectangle, or clicking
 * beside it, pans the editor. The diagram is rendered into an offscreen buffer only when
 * needsRedraw is set, which happens on part activation, on focus, and on model, diagram and
 * settings events. Each paint copies the buffer and then draws the rectangle on top. One
 * ViewSettings object is cached per diagram. createPartControl must run before the part callbacks
 * or dispose touch the canvas.
 */
package com.renretro.structureviews.ui;

import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.DiagramEventListener;
import com.renretro.core.events.EventBus;
import com.renretro.figures.common.drawing.util.DiagramRegion;
import com.renretro.figures.common.drawing.util.Dimension2;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.ViewSettings;
import com.renretro.figures.common.drawing.util.Viewport;
import com.renretro.model.common.util.Log;
import com.renretro.model.common.util.Unobfuscated;
import com.renretro.structureviews.Activator;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.util.BackgroundCanvas;
import com.renretro.structureviews.diagram.util.DiagramPainter;
import com.renretro.structureviews.diagram.util.DiagramUtilLabels;
import com.renretro.structureviews.io.DiagramExporter;
import com.renretro.structureviews.render.DiagramPrinter;
import com.renretro.structureviews.ui.actions.LockDiagramAction;
import com.renretro.structureviews.ui.actions.ZoomInAction;
import com.renretro.structureviews.ui.actions.ZoomOutAction;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

public class Overview extends ViewPart implements IPartListener2, PaintListener, DiagramEventListener, Unobfuscated {


	@Override
	public void partBroughtToTop(final IWorkbenchPartReference part) {
		// Forces a full re-render instead of reusing the buffer, which still holds the previously
		// rendered diagram.
		this.needsRedraw = true;
		if(!this.canvas.isDisposed()) {
			this.canvas.redraw();
		}
	}

	@Override
	public void partOpened(final IWorkbenchPartReference part) {
	}



	public void createPartControl(final Composite parent) {

		// dispose removes these five registrations one for one; a listener added here without a
		// matching removal there would outlive the view.
		this.getSite().getWorkbenchWindow().getPartService().addPartListener(this);
		EventBus.SETTINGS_CHANGED.addListener(this);
		EventBus.MODEL_CHANGED.addListener(this);
		EventBus.VIEWPORT_CHANGED.addListener(this);
		EventBus.DIAGRAM_CHANGED.addListener(this);

		// With NO_BACKGROUND, SWT does not clear the canvas before painting, so paintControl must
		// cover every pixel itself, as its no-diagram branch does.
		this.canvas = new Canvas(parent, SWT.NO_BACKGROUND);
		this.canvas.addPaintListener(this);

		this.mouseHandler = new DiagramMouseHandler();
		this.canvas.addMouseListener(this.mouseHandler);
		this.canvas.addMouseMoveListener(this.mouseHandler);

		this.addContextMenu();
		
	}

	

	private void addContextMenu() {
		final MenuManager manager = new MenuManager();
		// Clearing the menu on each show lets menuAboutToShow add fresh actions every time instead
		// of piling up duplicates.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(final IMenuManager manager) {
				manager.add(new ZoomInAction());
				manager.add(new ZoomOutAction());
				manager.add(new LockDiagramAction());
			}
		});

		final Menu menu = manager.createContextMenu(this.canvas);
		this.canvas.setMenu(menu);
	}


	/**
	 * Re-queries the workbench on each call, so successive calls within one handler can see
	 * different editors. It returns null when the site, window or page is missing or the active
	 * editor is not a DiagramEditor; runtime errors are logged and also give null.
	 */
	private DiagramCanvas getActiveDiagram() {

		try {

			IEditorPart editor = null;
			if(this.getSite() != null && this.getSite().getWorkbenchWindow() != null && this.getSite().getWorkbenchWindow().getActivePage() != null) {
				editor = this.getSite().getWorkbenchWindow().getActivePage().getActiveEditor();
			}
			if(!(editor instanceof DiagramEditor)) {
				return null;
			}
			return ((DiagramEditor) editor).getDiagram();
		} catch(final RuntimeException e) {
			Log.error(e, DiagramExporter.$(""), 224);
			return null;
		}

	}


	/**
	 * Fills selectionRect at alpha 90 and outlines it at 0xF0, then restores the caller's alpha so
	 * later drawing on the same GC is unaffected; selectionRect must be non-null.
	 */
	private void drawSelection(final GC gc) {

		final Color c = com.swtdesigner.SWTResourceManager.getColor(0x55, 0x22, 0x22);
		gc.setForeground(c);
		gc.setBackground(c);
		final int alpha = gc.getAlpha();
		gc.setAlpha(90);
		gc.fillRectangle(DiagramUtilLabels.toRectangle(this.selectionRect));
		gc.setAlpha(0xF0);
		gc.drawRectangle(DiagramUtilLabels.toRectangle(this.selectionRect));
		gc.drawRectangle(DiagramUtilLabels.toRectangle(this.selectionRect.scale(1.0)));
		gc.setAlpha(alpha);

	}

	/**
	 * Handles panning through four states: IDLE, PRESSED for a press inside the rectangle,
	 * PRESSED_OUTSIDE for a press elsewhere, and DRAGGING once a PRESSED press moves. Each move is
	 * applied as an offset from the press, never from the previous move.
	 */
	class DiagramMouseHandler implements MouseListener, MouseMoveListener {

		DiagramMouseHandler() {
			this.dragState = DragState.IDLE;
		}

		private Point2 dragStart;
		private DragState dragState;

		private Cursor dragCursor;
		private DiagramRegion startRect;
		private boolean cursorSet;
		private Viewport startTransform;


		@Override
		public void mouseDoubleClick(final MouseEvent e) {
		}

		@Override
		public void mouseDown(final MouseEvent e) {

			if(Overview.this.getActiveDiagram() == null) {
				return;
			}

			this.dragStart = new Point2(e.x, e.y);
			// These press-time snapshots of the rectangle and the viewport are what moveSelection
			// translates.
			this.startRect = Overview.this.selectionRect;
			this.startTransform = Overview.this.getActiveDiagram().getViewport();
			// PRESSED is entered only when selectionRect is non-null, so startRect is non-null
			// whenever DRAGGING is reached.
			if(Overview.this.selectionRect != null && Overview.this.selectionRect.contains(new Point2(e.x, e.y))) {
				this.dragState = DragState.PRESSED;
			} else {
				this.dragState = DragState.PRESSED_OUTSIDE;
			}
		}

		@Override
		public void mouseMove(final MouseEvent e) {

			if(Overview.this.getActiveDiagram() == null) {
				return;
			}

			// Without the left button held no drag is in progress, so the state resets and only
			// the hover cursor is updated.
			if((e.stateMask & SWT.BUTTON1) == 0) {
				if(Overview.this.selectionRect != null) {
					this.setDragCursor(Overview.this.selectionRect.contains(new Point2(e.x, e.y)));
				}
				this.dragState = DragState.IDLE;
			}
			if(this.dragState == DragState.IDLE) {
				return;
			}
			// The first move after an inside press starts the drag without a redraw; later
			// DRAGGING moves redraw. A PRESSED_OUTSIDE press ignores moves and acts only on
			// release.
			if(this.dragState == DragState.PRESSED) {
				this.setDragCursor(true);
				this.moveSelection(e, false);
				this.dragState = DragState.DRAGGING;
				return;
			}
			if(this.dragState == DragState.DRAGGING) {
				this.moveSelection(e, false);
				if(!Overview.this.canvas.isDisposed()) {
					Overview.this.canvas.redraw();
				}
				return;
			}

		}

		/** Sets/unsets the drag cursor. */
		private void setDragCursor(final boolean set) {
			// The hand cursor is created once, and cursorSet skips setCursor when nothing changes.
			if(this.dragCursor == null) {
				this.dragCursor = new Cursor(null, SWT.CURSOR_HAND);
			}
			if(set == this.cursorSet) {
				return;
			}
			if(set) {
				Overview.this.canvas.setCursor(this.dragCursor);
				this.cursorSet = true;
			} else {
				Overview.this.canvas.setCursor(null);
				this.cursorSet = false;
			}
		}

		@Override
		public void mouseUp(final MouseEvent e) {

			if(Overview.this.getActiveDiagram() == null) {
				return;
			}

			// A click inside the rectangle that never moved stays PRESSED and pans nothing.
			this.setDragCursor(false);
			if(this.dragState == DragState.DRAGGING) {
				this.moveSelection(e, true);
			} else if(this.dragState == DragState.PRESSED_OUTSIDE && this.startRect != null) {
				// a click beside the visible area moves it there
				this.dragStart = this.startRect.getCenter();
				this.moveSelection(e, true);
			}
			this.dragState = DragState.IDLE;

		}

		/**
		 * Moves the selection rect to match the mouse drag and updates the
		 * viewport of the diagram.
		 */
		private void moveSelection(final MouseEvent e, final boolean finished) {
			if(Overview.this.selectionRect == null) {
				return;
			}
			// delta is in overview pixels; drawingContext.toViewport converts it before it is
			// applied to the press-time viewport. Intermediate moves pass false for both
			// setViewport flags, and the final move passes true.
			final Dimension2 delta = new Point2(e.x, e.y).minus(this.dragStart);
			Overview.this.selectionRect = this.startRect.translate(delta);
			if(finished) {
				Overview.this.getActiveDiagram().setViewport(this.startTransform.translate(Overview.this.drawingContext.toViewport(delta)), true, true);
			} else {
				Overview.this.getActiveDiagram().setViewport(this.startTransform.translate(Overview.this.drawingContext.toViewport(delta)), false,
						false);
			}
		}


		void disposeCursor() {
			if(this.dragCursor != null && !this.dragCursor.isDisposed()) {
				this.dragCursor.dispose();
			}
		}

	}




	@Override
	public void partHidden(final IWorkbenchPartReference part) {
	}


	@Override
	public void partDeactivated(final IWorkbenchPartReference part) {
		this.needsRedraw = true;
		if(!this.canvas.isDisposed()) {
			this.canvas.redraw();
		}
	}

	@Override
	public void partClosed(final IWorkbenchPartReference part) {
		// Drops the closing editor's cached ViewSettings so the map does not keep closed diagrams.
		if(part.getPart(false) instanceof DiagramEditor) {
			this.diagramViews.remove(((DiagramEditor) part.getPart(false)).getDiagram());
		}
        if("".equals(part.getId())) {
            return;
        }
        if(!this.canvas.isDisposed()) {
            this.canvas.redraw();
        }
	}


	private Overview.DiagramMouseHandler mouseHandler;
	/**
	 * Maps the diagram onto this canvas; renderDiagram sets it, and it stays null until the first
	 * render, which makes paintControl render.
	 */
	private Viewport drawingContext;
	/**
	 * Offscreen image of the last render; it grows when the canvas outgrows it but never shrinks.
	 */
	private Image buffer;
	private boolean needsRedraw = true;
	/**
	 * Kept in canvas pixels; each paint recomputes it from the editor's visible region, and the
	 * mouse handler overwrites it while dragging.
	 */
	private DiagramRegion selectionRect;
	private Canvas canvas;
	private final Map<DiagramCanvas, ViewSettings> diagramViews;

	@Override
	public void partVisible(final IWorkbenchPartReference part) {
	}
	
	

	private void renderDiagram(final DiagramCanvas diagram) {

		if(this.canvas.isDisposed()) {
			return;
		}

		// An unloaded model is polled: the UI thread sleeps 200 ms, then another paint is
		// requested.
		if(!diagram.getDiagramModel().isLoaded()) {
			try {
				Thread.sleep(200);
			} catch(final InterruptedException e) {
			}
			this.canvas.redraw();
			return;
		}

		final Dimension2 size = new Dimension2(this.canvas.getClientArea().width, this.canvas.getClientArea().height);

		final Viewport viewport = new Viewport(Point2.ORIGIN, Activator.getDefault().getFontData().getName(), Activator.getDefault().getFontData().getHeight());

		// When refresh returns false, the model is laid out twice: first with the base viewport,
		// then with the viewport computed from that layout for the canvas size.
		if(!this.getViewSettings().refresh()) {
			diagram.getDiagramModel().sortAndRoute(viewport, this.getViewSettings());
			final Viewport drawingContext = diagram.getDiagramModel().isEmpty() ? viewport : diagram.computeViewport(size, this.getViewSettings());
			diagram.getDiagramModel().sortAndRoute(drawingContext, this.getViewSettings());
		}
		// An empty model has nothing to fit, so the base viewport at the origin is used.
		this.drawingContext = diagram.getDiagramModel().isEmpty() ? viewport : diagram.computeViewport(size, this.getViewSettings());

		// The buffer is recreated when it is narrower or shorter than the client area: a 300x200
		// buffer on a 320x180 canvas becomes 320x180, while a 200x100 canvas keeps the 300x200
		// buffer.
		if(this.buffer == null) {
			this.buffer = new Image(this.canvas.getDisplay(), this.canvas.getClientArea().width, this.canvas.getClientArea().height);
		} else if(this.buffer.getBounds().width < this.canvas.getClientArea().width || this.buffer.getBounds().height < this.canvas.getClientArea().height) {
			this.buffer.dispose();
			this.buffer = new Image(this.canvas.getDisplay(), this.canvas.getClientArea().width, this.canvas.getClientArea().height);
		}

		final Color bg = com.swtdesigner.SWTResourceManager.getColor(new RGB(0xFF, 0xFF, 0xFF));
		GC gc = null;
		try {
			gc = new GC(this.buffer);

			gc.setBackground(bg);
			gc.fillRectangle(0, 0, this.canvas.getClientArea().width, this.canvas.getClientArea().height);

			final DiagramPainter painter = new BackgroundCanvas(gc, diagram.getDisplay(), this.drawingContext, this.getViewSettings(), null, true);
			diagram.paintDiagram(painter, true);
			painter.flush();

			this.needsRedraw = false;
		} catch(final IllegalArgumentException e) {
			// drawing failed; needsRedraw stays set so the next paint retries
		} finally {
			if(gc != null) {
				gc.dispose();
			}
		}
	}


	public Overview() {
		this.diagramViews = new HashMap<DiagramCanvas, ViewSettings>();
	}

	/** Release resources. **/
	@Override
	public void dispose() {
		// mouseHandler is dereferenced without a null check, so createPartControl must have run.
		this.getSite().getWorkbenchWindow().getPartService().removePartListener(this);
		EventBus.SETTINGS_CHANGED.removeListener(this);
		EventBus.MODEL_CHANGED.removeListener(this);
		EventBus.VIEWPORT_CHANGED.removeListener(this);
		EventBus.DIAGRAM_CHANGED.removeListener(this);
		this.mouseHandler.disposeCursor();
		if(this.canvas != null && !this.canvas.isDisposed()) {
			this.canvas.dispose();
		}
		if(this.buffer != null && !this.buffer.isDisposed()) {
			this.buffer.dispose();
		}
		super.dispose();
	}


	@Override
	public void setFocus() {
		this.needsRedraw = true;
		if(!this.canvas.isDisposed()){
			this.canvas.redraw();
		}
	}




	private ViewSettings getViewSettings() {
		final DiagramCanvas active = this.getActiveDiagram();
		// Keyed by whatever getActiveDiagram returns, including null, which HashMap accepts, so
		// settings can also be cached for the no-editor case.
		ViewSettings result = this.diagramViews.get(active);
		if(result != null) {
			return result;
		}
		result = new ViewSettings(DiagramPrinter.$(""), active, false);
		this.diagramViews.put(active, result);
		return result;

	}


	@Override
	public void paintControl(final PaintEvent event) {

		try {
			if(this.canvas.isDisposed()) {
				return;
			}
			if(event.width == 0 || event.height == 0) {
				return;
			}

			final DiagramCanvas active = this.getActiveDiagram();
			
			
			// While the model loads nothing is drawn, and because of NO_BACKGROUND the canvas
			// keeps its previous pixels.
			if(active!=null){
				if(!active.getDiagramModel().isLoaded())
					return;
			}

			if(active == null || active.isDisposed()) {
				event.gc.setBackground(this.canvas.getBackground());
				event.gc.fillRectangle(0, 0, this.canvas.getClientArea().width, this.canvas.getClientArea().height);
				return;
			}
			// The buffer is compared with this event's damaged area, not the client area; a
			// missing or too small buffer forces a render.
			if(this.buffer == null) {
				this.needsRedraw = true;
			} else {
				if(this.buffer.getBounds().width < event.width)
					this.needsRedraw = true;
				if(this.buffer.getBounds().height < event.height)
					this.needsRedraw = true;
			}

			if(this.drawingContext == null) {
				this.needsRedraw = true;
			}

			if(this.needsRedraw) {
				this.renderDiagram(active);
			}

			event.gc.drawImage(this.buffer, 0, 0);

			// Recomputed on every paint so the rectangle follows viewport changes without a
			// re-render; an empty model shows no rectangle.
			if(!active.getDiagramModel().isEmpty())
				this.selectionRect = this.drawingContext.project(active.getVisibleRegion());
			if(active.getDiagramModel().isEmpty())
				return;
			this.drawSelection(event.gc);
		} catch(final Throwable t) {
			Log.error(t, DiagramExporter.$(""), 225);
		}
	}






	@Override
	public void partInputChanged(final IWorkbenchPartReference part) {
	}

	@Override
	public void partActivated(final IWorkbenchPartReference part) {
		this.needsRedraw = true;
		if(!this.canvas.isDisposed()) {
			this.canvas.redraw();
		}
	}




	@Override
	public void eventHappened(final DiagramEvent event, final EventBus channel) {
		if(this.getActiveDiagram() == null) {
			return;
		}
		if(this.getActiveDiagram().isDisposed()) {
			return;
		}

		// Model, diagram and settings changes invalidate the buffer, while viewport changes only
		// repaint and move the rectangle over the cached image.
		if(channel == EventBus.MODEL_CHANGED)
			this.needsRedraw = true;
		if(channel == EventBus.DIAGRAM_CHANGED)
			this.needsRedraw = true;
		if(channel == EventBus.SETTINGS_CHANGED) {
			this.getViewSettings().refresh();
			this.needsRedraw = true;
		}
		// asyncExec runs the redraw later on the display's UI thread, whichever thread delivered
		// the event.
		this.getActiveDiagram().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {

				if(!Overview.this.canvas.isDisposed()) {
					Overview.this.canvas.redraw();
				}
			}
		});
	}




}
