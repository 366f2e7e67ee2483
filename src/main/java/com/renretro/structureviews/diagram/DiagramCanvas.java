/*
 * Shows a diagram of model types as figures joined by lines on an SWT canvas, and handles zooming,
 * scrolling, selection, context menus and dropping model elements onto it. Painting goes through
 * an off-screen image: paintControl re-renders that image via paintBuffer and paintDiagram only
 * while needsRepaint is set, then copies the clipped part to the screen and draws the overlay and
 * extra painters on top. Viewport, selection and model changes set needsRepaint and queue a
 * redraw, and most of them post events on the EventBus. Dropped or added elements pass through
 * ModelChecker and are placed by a background job. The render, arrange and type jobs all share one
 * scheduling rule, so they run one at a time.
 */
package com.renretro.structureviews.diagram;

import com.renretro.core.Activator;
import com.renretro.core.command.CommandStack;
import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.EventBus;
import com.renretro.core.common.LicenseCheck;
import com.renretro.core.util.ProgressReporter;
import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.boxes.FigureBox;
import com.renretro.figures.common.boxes.FigureElement;
import com.renretro.figures.common.controller.ClearResult;
import com.renretro.figures.common.controller.ControllerRequest;
import com.renretro.figures.common.controller.ControllerResult;
import com.renretro.figures.common.controller.DeselectResult;
import com.renretro.figures.common.controller.MenuResult;
import com.renretro.figures.common.controller.RouteResult;
import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.DrawingSurface;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.drawing.util.Viewport;
import com.renretro.figures.common.lines.Line;
import com.renretro.figures.common.messages.LineCollector;
import com.renretro.figures.common.messages.PaintLinesMessage;
import com.renretro.figures.common.messages.PaintMessage;
import com.renretro.figures.common.messages.ResetMessage;
import com.renretro.figures.common.messages.SelectionMessage;
import com.renretro.figures.common.overlay.Overlay;
import com.renretro.figures.common.root.FigureRoot;
import com.renretro.figures.common.root.RegionQuery;
import com.renretro.figures.common.root.RootFigure;
import com.renretro.figures.common.selection.Selection;
import com.renretro.figures.common.selection.SelectionFactory;
import com.renretro.figures.common.util.FigureSummary;
import com.renretro.figures.common.util.FigureTool;
import com.renretro.filters.common.registry.DisplayStyleRegistry;
import com.renretro.model.common.members.IModelField;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelMethod;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.util.Log;
import com.renretro.model.common.util.PrimitiveRGB;
import com.renretro.model.api.util.ModelChecker;
import com.renretro.model.api.util.ModelException;
import com.renretro.model.api.util.ProjectLookup;
import com.renretro.structureviews.contextmenu.DiagramContextMenu;
import com.renretro.structureviews.contextmenu.DiagramInputHandler;
import com.renretro.structureviews.diagram.util.BackgroundCanvas;
import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.diagram.util.DiagramUtilLabels;
import com.renretro.structureviews.diagram.util.MemberImages;
import com.renretro.structureviews.diagram.util.Painter;
import com.renretro.structureviews.diagram.util.TextMeasurer;
import com.renretro.structureviews.io.DiagramXmlWriter;
import com.renretro.structureviews.jobs.DiagramArrangeJob;
import com.renretro.structureviews.render.DiagramPrinter;
import com.renretro.structureviews.ui.DiagramEditor;
import com.renretro.structureviews.ui.DiagramEditorContributor;
import com.renretro.structureviews.ui.actions.AddTypeAction;
import com.renretro.structureviews.ui.actions.ClearDiagramAction;
import com.renretro.structureviews.ui.actions.ConfirmClearAction;
import com.renretro.structureviews.ui.actions.DefaultDiagramHolder;
import com.renretro.structureviews.ui.actions.EditDiagramNameAction;
import com.renretro.structureviews.ui.actions.ExportDiagramAction;
import com.renretro.structureviews.ui.actions.ExportDiagramAsImageAction;
import com.renretro.structureviews.ui.actions.FilterDiagramAction;
import com.renretro.structureviews.ui.actions.LockDiagramAction;
import com.renretro.structureviews.ui.actions.OpenDiagramViewAction;
import com.renretro.structureviews.ui.actions.OpenPerspectiveAction;
import com.renretro.structureviews.ui.actions.OpenViewAction;
import com.renretro.structureviews.ui.actions.OpenOverviewAction;
import com.renretro.structureviews.ui.actions.RefreshDiagramAction;
import com.renretro.structureviews.ui.actions.ZoomInAction;
import com.renretro.structureviews.ui.actions.ZoomOutAction;
import com.renretro.structureviews.ui.dialogs.TransferDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.internal.corext.refactoring.reorg.JavaElementTransfer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Main canvas implementation for structure views diagrams.
 * Handles rendering, navigation, selection and model updates.
 */
@SuppressWarnings("restriction")
public class DiagramCanvas extends Canvas implements PaintListener, ISelectionListener, ControlListener,
		FocusListener, FigureRoot, DrawingSurface {
/**
 * Accepts copy, move and link drops for Java element, resource, local selection, file and plug-in
 * transfers. On drop, the objects added are those stored from the last non-empty workbench
 * selection (selectedObjects), not the transfer data. dragEnter checks those same objects before
 * the drop is allowed.
 */
private void setupDropTarget() {
    DropTarget dropTarget = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
    dropTarget.setTransfer(new Transfer[] { JavaElementTransfer.getInstance(), ResourceTransfer.getInstance(), LocalSelectionTransfer.getTransfer(), FileTransfer.getInstance(), PluginTransfer.getInstance(), LocalSelectionTransfer.getTransfer() });
    dropTarget.addDropListener(new DropTargetAdapter() {
        @Override
        public void drop(DropTargetEvent event) {
            // The event gives display coordinates. toControl turns them into canvas pixels, and
            // the viewport then maps them to diagram coordinates, so the new figures land where
            // the mouse was released. Passing false means the drop does not wait for the placement
            // job.
            Point point = DiagramCanvas.this.toControl(event.x, event.y);
            DiagramCanvas.this.addModelElements(DiagramCanvas.this.selectedObjects, DiagramCanvas.this.getViewport().convertPoint(new Point2(point.x, point.y)), false, DiagramMessages.unscramble(""));
            DiagramCanvas.this.setFocus();
        }

        @Override
        public void dragEnter(DropTargetEvent event) {
            // Clears any earlier message first, so an accepted drag leaves an empty status line.
            DiagramCanvas.this.setStatus("");
            int maxTypes = Activator.getDefault().getPreferenceStore().getInt("");
            // A null result means the objects may be added, and the drag is shown as a copy. Any
            // other result is the refusal text: it goes to the status line and DROP_NONE blocks
            // the drop.
            String message = ModelChecker.validate(DiagramCanvas.this.diagramModel.getFigureTypes(), DiagramCanvas.this.selectedObjects, new NullProgressMonitor(), maxTypes);
            if (message == null) {
                event.detail = DND.DROP_COPY;
            } else {
                event.detail = DND.DROP_NONE;
                DiagramCanvas.this.setFocus();
                DiagramCanvas.this.setStatus(DiagramPrinter.decodeText("") + message);
            }
        }
    });
}
 
    
	/**
	 * Margin added around the diagram region when paintDiagram fills the background and
	 * paintBuffer draws the watermark.
	 */
	public static final int MARGIN = 55;

	private final DiagramInputHandler navigator;
	/**
	 * Off-screen image that holds the rendered diagram. ensureBuffer makes it 100 pixels wider and
	 * taller than the client area and recreates it once it is smaller than that area or disposed.
	 * dispose releases it.
	 */
	private Image buffer;
	public final RootFigure rootFigure;
	/**
	 * Set by viewport, selection, model and activation changes. It is cleared only at the end of a
	 * successful paintBuffer, so paintControl re-renders the image only when something changed and
	 * otherwise just copies it.
	 */
	private boolean needsRepaint;
	public static final int DEFAULT_SIZE = 75;
	/**
	 * Wall-clock milliseconds at which the last successful paintBuffer finished.
	 */
	public long lastPaintTime = 0;
	private final TextMeasurer measurer;
	/**
	 * Extra painters drawn straight onto the screen GC after the overlay on every paint, so they
	 * never force the buffer to be re-rendered. addPainter ignores duplicates.
	 */
	private final List<Painter> painters = new ArrayList<Painter>();
	private final DiagramFigureList diagramModel;
	private final ScrollSynchronizer scrollSynchronizer;
	/**
	 * Replaced as a whole by setViewport rather than changed in place. setViewport compares the
	 * old and new zoom to decide whether to drop the overlay.
	 */
	private Viewport viewport;
	/**
	 * Painted over the buffer copy on each paint. setOverlay(null, 0) clears it after zoom
	 * changes, refreshes, activation and view updates.
	 */
	private Overlay overlay;
	/**
	 * Stays null until the first paint or resize. updateView, zoomToRegion and isZoomTooSmall do
	 * nothing, or return false, while it is null.
	 */
	private Size canvasSize;
	public final DiagramPrinter printer;
	private final CommandStack commandStack;
	/**
	 * Never null after construction, because setSelection turns a null argument into
	 * Selection.EMPTY.
	 */
	private Selection selection;
	private final DiagramEditor editor;
	private IFile file;


	/**
	 * Handles zoom with minimum size check
	 * @param point
	 */
	public void zoomAtPoint(Point2 point) {
		// Acts only when isZoomTooSmall reports true. It then zooms out around the point, using
		// the client area as the screen size.
		if (!isZoomTooSmall())
			return;
		
		setViewport(viewport.zoomOutAt(
			new Size(getClientArea().width, getClientArea().height), point), true, true);
		
		// The navigator is reset after the viewport change so its input state matches the new
		// view.
		navigator.reset();
	}

	/**
	 * Updates diagram model with new figures and selections
	 */
	public void updateModel(List<FigureSummary> fragments, DrawingState state) {
		// The steps run in a fixed order: figures are updated first, then listeners are told, the
		// drawing state is invalidated and a repaint is queued, and finally the editor is marked
		// dirty.
		diagramModel.updateSelections(fragments, state);
		EventBus.stateChanged.post(new DiagramEvent(this, this));
		refreshAll();
		markEditorDirty();
	}

	public void setFile(IFile file) {
		this.file = file;
	}

	/**
	 * Forces a full repaint when the editor becomes active, announces the activation, drops any
	 * overlay and queues a redraw.
	 */
	public void activate() {
		needsRepaint = true;
		EventBus.activated.post(new DiagramEvent(this, this));
		setOverlay(null, 0);
		scheduleRedraw();
	}

	/**
	 * Redraws canvas after specified delay
	 */
	public void redrawAfter(final long millis) {
		// Disposal is checked both before queuing and inside the runnable, because the widget can
		// be disposed while the runnable waits. The delay is spent inside the runnable after it
		// reaches the display thread.
		if (isDisposed())
			return;

		getDisplay().asyncExec(new Runnable() {

			public void run() {
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {}
				
				if (!isDisposed())
					redraw();
			}
		});
	}

	public void revealMember(IModelMember member) {
		ProjectLookup.reveal(member);
	}

	public void selectAll() {
		// Selects a copy of the top-level figure list. selectAllChildren uses collectAllFigures
		// instead.
		selectItem(SelectionFactory.ofFigures(diagramModel.copyFigures()));
	}

	public void refreshView() {
		needsRepaint = true;
		updateView(false);
	}

	/**
	 * Returns true when there is no usable buffer or it is smaller than the client area in either
	 * direction. For example, with an 800x600 client area and a 900x700 buffer it returns false.
	 * After a resize to 950x600 it returns true, and ensureBuffer then makes a 1050x700 image.
	 */
	private boolean isImageTooSmall() {
		if (buffer == null)
			return true;

		if (buffer.isDisposed())
			return true;

		if (buffer.getBounds().width < getClientArea().width)
			return true;

		if (buffer.getBounds().height < getClientArea().height)
			return true;

		return false;
	}

	public CommandStack getCommandStack() {
		return commandStack;
	}

	/**
	 * Collects all model lines for rendering
	 */
	public Set<Line> collectLines() {
		// Sends a LineCollector visitor through the figure list and returns the set of lines it
		// gathered.
		LineCollector lineCollector = new LineCollector();
		diagramModel.dispatch(lineCollector);
		return lineCollector.lines;
	}

	/**
	 * Size of the member's icon image, read from its bounds.
	 */
	public Size getMemberSize(IModelMember member) {
		Image image = getMemberImage(member);
		
		return new Size(image.getBounds().width, image.getBounds().height);
	}

	@Override
	public void zoomToPoint(Point2 point) {
		// Builds a new viewport instead of moving the current one. Its origin is 100 units left of
		// and above the point, the font name is kept, and the font height comes from the plug-in's
		// font data.
		setViewport(
			new Viewport(point.offset(-100, -100), viewport.getFontName(), com.renretro.structureviews.Activator.getDefault().getFontData()
				.getHeight()), true, true);
		
		setOverlay(null, 0);
	}

	public void refreshType(IModelType type) {
		// Re-lays out the figure of the given type against the drawing state for the current
		// viewport.
		diagramModel.updateFigure(type, diagramModel.getUpdater().stateFor(viewport));
	}

	/**
	 * Checks if zoom level prevents proper drawing
	 */
	public boolean isZoomTooSmall() {
		// Returns false while there is no canvas size, the model is not loaded or there is no
		// layout region. Otherwise it returns true for the default viewport or when the converted
		// canvas size is less than three times the region in width or height. For example, a
		// converted width of 900 against a region 400 wide gives 900 < 1200, so it returns true.
		if (canvasSize == null)
			return false;

		if (!diagramModel.isLoaded())
			return false;

		Region layoutRegion = getCurrentRegion().getRegion();
		if (layoutRegion == null)
			return false;
		Size transformedCanvasSize = viewport.convert(canvasSize);

		if (viewport.isDefault())
			return true;

		if (transformedCanvasSize.getWidth() < 3 * layoutRegion.getWidth())
			return true;

		if (transformedCanvasSize.getHeight() < 3 * layoutRegion.getHeight())
			return true;

		return false;
	}

	public DrawingState getCanvasRegion() {
		return diagramModel.getUpdater().currentState();
	}

	/**
	 * Set by closeEditor2. Once it is true, paintControl returns before any painting.
	 */
	private boolean closing;

	public void scheduleRedraw() {
		redrawAfter(0);
	}

	public void closeEditor2() {
		// The flag is set before the disposal check, so painting stops even if the widget is
		// already gone. The close itself is queued on the display thread, and false closes the
		// editor without asking to save.
		closing = true;

		if (isDisposed())
			return;

		getDisplay().asyncExec(new Runnable() {

			public void run() {
				editor.getEditorSite().getPage().closeEditor(editor, false);
			}
		});
	}

	public String getNavigatorText() {
		return navigator.getSearchText();
	}

	/**
	 * Updates current selection and refreshes UI
	 */
	public void setSelection(Object source, Selection newSelection) {
		// Empty, single and multiple selections each get their own status text. A single selection
		// picks its text by element kind, and an element of an unknown kind is logged instead.
		if (newSelection == null)
			newSelection = Selection.EMPTY;

		// Records whether the old selection was empty, so going from empty to empty can skip the
		// repaint below.
		boolean hadEmptySelection = selection != null && selection.isEmpty();
		selection = newSelection;

		if (newSelection.isEmpty()) {
			setStatus("");
		} else if (newSelection.isSingle()) {
			if (newSelection.getElement() instanceof IModelType) {
				setStatus(DiagramPrinter.decodeText(""));
			} else if (newSelection.getElement() instanceof IModelField) {
				setStatus(DiagramUtilLabels.unscramble(""));
			} else if (newSelection.getElement() instanceof IModelMethod) {
				setStatus(DiagramPrinter.decodeText(""));
			} else if (newSelection.getElement() instanceof IInitializer) {
				setStatus(DiagramUtilLabels.unscramble(""));
			} else {
				Log.error(DiagramPrinter.decodeText(""), 73);
			}
		} else {
			setStatus(new String(newSelection.size() + DiagramUtilLabels.unscramble("")));
		}

		// Listeners are told about the state change, then figures get a SelectionMessage, then the
		// selection event with its source is posted. These notifications are sent even when the
		// repaint is skipped.
		EventBus.stateChanged.post(new DiagramEvent(this, this));
		diagramModel.dispatch(new SelectionMessage());
		EventBus.SELECTION_CHANGED.post(new DiagramSelectionEvent(source, this, newSelection));

		if (hadEmptySelection && newSelection.isEmpty())
			return;

		needsRepaint = true;
		scheduleRedraw();
	}

	/**
	 * Builds the canvas context menu. contributeEditorActions adds the zoom, lock, reflow,
	 * arrange, export, hand-scroll and clear entries. Each entry's enabled state is read from the
	 * figure count, selection, viewport lock and command stack when the menu is built.
	 */
	public void fillContextMenu(IMenuManager manager, Point2 point, boolean contributeEditorActions) {
		manager.add(new OpenViewAction());
		manager.add(new OpenOverviewAction());
		manager.add(new OpenDiagramViewAction());

		Action openPerspective = new OpenPerspectiveAction();

		try {
			// If the workbench window, page or perspective is missing, the NullPointerException is
			// caught and the action keeps its default enabled state.
			String perspectiveId = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective()
					.getId();
			
			openPerspective.setEnabled(!DiagramPrinter.decodeText("").equals(perspectiveId));
		} catch (NullPointerException e) {}

		manager.add(openPerspective);
		manager.add(new Separator());
		manager.add(new RefreshDiagramAction(new DefaultDiagramHolder(this)));
		manager.add(new ConfirmClearAction(new DefaultDiagramHolder(this)));
		manager.add(new AddTypeAction(point, new DefaultDiagramHolder(this)));

		Action removeSelection = new Action() {

			public void run() {
				getNavigator().removeSelectedFigures();
			}
		};

		removeSelection.setText(DiagramUtilLabels.unscramble(""));
		removeSelection.setImageDescriptor(DiagramImages.registry()
				.getImageDescriptor(DiagramPrinter.decodeText("")));

		removeSelection.setEnabled(!getEditor().isReadOnly() && !getSelection().isSingle() && !getSelection().isEmpty());
		manager.add(removeSelection);
		manager.add(new EditDiagramNameAction(new DefaultDiagramHolder(this)));
		manager.add(new Separator());

		MenuManager contextMenu = new MenuManager(DiagramUtilLabels.unscramble(""));

		if (contributeEditorActions) {
			contextMenu.add(new ZoomInAction());
			contextMenu.add(new ZoomOutAction());
			contextMenu.add(new LockDiagramAction());

			// Runs navigator.deactivate. The entry is enabled only while the viewport is not
			// locked.
			Action reflowDiagram = new Action() {

				public void run() {
					navigator.deactivate();
				}
			};

			reflowDiagram.setText(DiagramPrinter.decodeText(""));
			reflowDiagram.setToolTipText(DiagramUtilLabels.unscramble(""));
			reflowDiagram.setImageDescriptor(DiagramImages.registry().getImageDescriptor(
					DiagramPrinter.decodeText("")));

			contextMenu.add(reflowDiagram);
			reflowDiagram.setEnabled(isViewportUnlocked());
			manager.add(contextMenu);

			MenuManager arrangeMenu = new MenuManager(DiagramUtilLabels.unscramble(""));

			// Arranges every figure (null figures) with layoutRequested false. The next action
			// passes true. Both are enabled only when there are more than two figures.
			Action arrangeInColumn = new Action() {

				public void run() {
					scheduleArrange(false, false, null);
				}
			};

			arrangeInColumn.setText(DiagramPrinter.decodeText(""));
			arrangeMenu.add(arrangeInColumn);
			arrangeInColumn.setImageDescriptor(DiagramImages.registry().getImageDescriptor(DiagramUtilLabels.unscramble("")));

			arrangeInColumn.setEnabled(diagramModel.count() > 2);

			Action arrangeByHierarchy = new Action() {

				public void run() {
					scheduleArrange(true, false, null);
				}
			};

			arrangeByHierarchy.setText(DiagramPrinter.decodeText(""));
			arrangeMenu.add(arrangeByHierarchy);
			arrangeByHierarchy.setImageDescriptor(DiagramImages.registry().getImageDescriptor(
					DiagramUtilLabels.unscramble("")));

			arrangeByHierarchy.setEnabled(diagramModel.count() > 2);
			manager.add(arrangeMenu);

			MenuManager exportImageMenu = new MenuManager(DiagramPrinter.decodeText(""));
			exportImageMenu.add(new ExportDiagramAction());
			exportImageMenu.add(new ExportDiagramAsImageAction());
			manager.add(exportImageMenu);
		}

		MenuManager layoutMenu = new MenuManager(DiagramUtilLabels.unscramble(""));

		// Runs selectAll, which selects every top-level figure. It is enabled whenever the diagram
		// has at least one figure.
		Action arrangeAll = new Action() {

			public void run() {
				selectAll();
			}
		};

		arrangeAll.setText(DiagramPrinter.decodeText(""));
		arrangeAll.setEnabled(diagramModel.count() > 0);
		layoutMenu.add(arrangeAll);

		// Runs reselect, which does nothing for a single selection. The action is also skipped on
		// an empty diagram.
		Action selectAll = new Action() {

			public void run() {
				if (diagramModel.count() == 0)
					return;

				reselect();
			}
		};

		selectAll.setText(DiagramUtilLabels.unscramble(""));
		selectAll.setEnabled(diagramModel.count() > 0 && !getSelection().isSingle());
		layoutMenu.add(selectAll);
		layoutMenu.add(new FilterDiagramAction(this));

		// Selects every figure returned by collectAllFigures, which is a different collection from
		// the copyFigures list used by selectAll.
		Action selectSelection = new Action() {

			public void run() {
				selectAllChildren();
			}
		};

		selectSelection.setText(DiagramPrinter.decodeText(""));
		selectSelection.setEnabled(diagramModel.count() > 0);

		layoutMenu.add(selectSelection);
		manager.add(layoutMenu);

		if (contributeEditorActions) {
			manager.add(new Separator());

			// Sets hand scrolling on both the navigator and the editor contributor, so the input
			// handling and the toolbar state agree. The checked state is read from the
			// contributor.
			Action switchHandEnable = new Action() {

				public void run() {
					navigator.setHandScroll(true);
					((DiagramEditorContributor) getEditor().getEditorSite().getActionBarContributor())
							.selectHandScrollAction(true);
				}
			};

			switchHandEnable.setText(DiagramUtilLabels.unscramble(""));
			switchHandEnable.setImageDescriptor(DiagramImages.registry()
					.getImageDescriptor(DiagramPrinter.decodeText("")));
			switchHandEnable.setDisabledImageDescriptor(DiagramImages.registry().getImageDescriptor(
					DiagramUtilLabels.unscramble("")));
			switchHandEnable.setChecked(((DiagramEditorContributor) getEditor().getEditorSite()
					.getActionBarContributor()).isHandScrollSelected());
			manager.add(switchHandEnable);
			
			Action switchHandDisable = new Action() {

				public void run() {
					navigator.setHandScroll(false);
					((DiagramEditorContributor) getEditor().getEditorSite().getActionBarContributor())
							.selectHandScrollAction(false);
				}
			};

			switchHandDisable.setText(DiagramPrinter.decodeText(""));
			switchHandDisable.setImageDescriptor(DiagramImages.registry().getImageDescriptor(
					DiagramUtilLabels.unscramble("")));
			switchHandDisable.setDisabledImageDescriptor(DiagramImages.registry().getImageDescriptor(
					DiagramPrinter.decodeText("")));
			switchHandDisable.setChecked(!((DiagramEditorContributor) getEditor().getEditorSite()
					.getActionBarContributor()).isHandScrollSelected());
			manager.add(switchHandDisable);
			
			manager.add(new ClearDiagramAction(new DefaultDiagramHolder(this)));
		}

		manager.add(new Separator());

		// Undo and redo use a null progress monitor. They are enabled from the command stack state
		// at the moment the menu is built.
		Action undo = new Action() {

			public void run() {
				getCommandStack().undo(new NullProgressMonitor());
			}
		};

		undo.setText(DiagramUtilLabels.unscramble(""));
		manager.add(undo);
		undo.setEnabled(getCommandStack().canUndo());

		Action redo = new Action() {

			public void run() {
				getCommandStack().redo(new NullProgressMonitor());
			}
		};

		redo.setText(DiagramPrinter.decodeText(""));
		manager.add(redo);
		redo.setEnabled(getCommandStack().canRedo());
	}

	/**
	 * Created by the first startLayout and reused after that. getRedrawDelay and getLastRedrawTime
	 * read its timing, and dispose cancels it.
	 */
	private LayoutJob renderJob;
	/**
	 * Created by the first scheduleArrange and reused after that. dispose cancels it.
	 */
	private DiagramArrangeJob arrangeJob;
	/**
	 * Last non-empty structured selection from another workbench part. Drops use it as their
	 * payload.
	 */
	private Object[] selectedObjects;

	/**
	 * Constructs widget and initializes components
	 */
	public DiagramCanvas(Composite parent, DiagramEditor editor) {
		// NO_BACKGROUND stops SWT from clearing the area, because every paint copies the buffer
		// over the clip. The scroll bars are driven by ScrollSynchronizer. The figure list and
		// viewport are created before the listeners and drop target are attached.
		super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.NO_BACKGROUND);

		rootFigure = new RootFigure(com.renretro.filters.api.Activator.getDefault().getDisplayStyleRegistry());
		needsRepaint = true;
		commandStack = new CommandStack();
		this.editor = editor;

		diagramModel = new DiagramFigureList(this, this);
		viewport = new Viewport(Point2.ORIGIN, com.renretro.structureviews.Activator.getDefault().getFontData().getName(),
				com.renretro.structureviews.Activator.getDefault().getFontData().getHeight());

		addPaintListener(this);
		addControlListener(this);
		addFocusListener(this);
		setupDropTarget();

		// Listens to the workbench page so selectedObjects follows selections in other views.
		editor.getSite().getPage().addSelectionListener(this);
		this.scrollSynchronizer = new ScrollSynchronizer(this);
		this.navigator = new DiagramInputHandler(this);
		this.selection = Selection.EMPTY;
		this.closing = false;
		this.printer = new DiagramPrinter(this);
		this.measurer = new TextMeasurer();
	}

	/**
	 * Does nothing for an empty diagram or before a size is known. Otherwise it fits the viewport
	 * to the state for the current viewport, but only when that state is valid. force decides
	 * whether the change is marked in navigation history, and the overlay is always cleared.
	 */
	public void updateView(boolean force) {
		if (diagramModel.isEmpty())
			return;

		if (canvasSize == null)
			return;

		DrawingState state = diagramModel.getUpdater().stateFor(viewport);
		if (state.isValid())
			setViewport(computeViewport(canvasSize, state), force, true);

		setOverlay(null, 0);
	}

	public void setOverlayBounds(Region region) {
		// Scrolls so the given diagram region is in view.
		scrollSynchronizer.scrollToRect(region);
	}

	public boolean isShowingDetails() {
		if (com.renretro.structureviews.Activator.getDefault().getPreferenceStore().getBoolean("")) { //$NON-NLS-1$

			return true;
		} else {
			return false;
		}
	}

	public RootFigure getRootFigure() {
		return rootFigure;
	}

	/**
	 * The buffer is made 100 pixels larger in each direction, so a resize that grows the area by
	 * less than that keeps the existing image.
	 */
	private void ensureBuffer() {
		if (isImageTooSmall()) {
			if (buffer != null)
				buffer.dispose();

			buffer = new Image(getDisplay(), getClientArea().width + 100, getClientArea().height + 100);
		}
	}

	public Viewport getViewport() {
		return viewport;
	}

	public DiagramInputHandler getNavigator() {
		return navigator;
	}

	public List<Figure> getBoxes() {
		return diagramModel.copyFigures();
	}

	public void zoomToBounds(Region region) {
		// Fits the region into the client area and records the change in navigation history.
		setViewport(
			viewport.fitRegion(region, new Size(getClientArea().width, getClientArea().height)), true, true);
	}

	public void focusLost(FocusEvent e) {}

	/**
	 * Returns 500 before any render job exists. After that it returns the job's elapsedMillis.
	 */
	public long getRedrawDelay() {
		if (renderJob == null)
			return 500;

		return renderJob.elapsedMillis;
	}

	/**
	 * Handles paint events for the canvas.
	 * @param event Paint event information
	 */
	public void paintControl(PaintEvent event) {
    // Check if canvas is closing, exit if true
    if (closing)
        return;
    
    // Update drawing helper DPI setting
    printer.setDpi(event.display.getDPI());
    
    // Update canvas size based on current dimensions
    canvasSize = new Size(getClientArea().width, getClientArea().height);
    
    // Return if canvas has no dimensions
    if ((event.width == 0) || (event.height == 0))
        return;
    
    // Return if diagram has no dirty elements to redraw
    if (!diagramModel.isLoaded())
        return;
    
    // Paint buffer if flagged for repaint
    if (needsRepaint)
        paintBuffer();
    
    // Get clipping region from graphics context
    Rectangle clip = event.gc.getClipping();
    
    // Calculate drawing dimensions based on clipping bounds
    int width = (clip.x + clip.width < buffer.getBounds().width) ? clip.width : (buffer.getBounds().width - clip.x);
    // The copy size is clamped so it never reads past the buffer edge. For example, a clip at
    // x=900, 200 wide, on a 1000-wide buffer gives 1100, which is not below 1000, so 100 is used.
    // Height is clamped the same way. Only the clipped part is copied, and the overlay and
    // painters are then drawn on the screen GC.
    int height = (clip.y + clip.height < buffer.getBounds().height) ? clip.height : (buffer.getBounds().height - clip.y);
    
    // Copy buffer data to screen
    event.gc.drawImage(buffer, clip.x, clip.y, width, height, clip.x, clip.y, width, height);
    
    // Create drawing context for foreground elements
    DrawingContext context = new BackgroundCanvas(event.gc, getDisplay(), viewport, 
	diagramModel.getUpdater().stateFor(viewport), canvasSize, false);
    
    // Paint overlay if present
    if (overlay != null)
	overlay.paint(context, width, height);
    
    // Finish context
    context.finish();
    
    // Paint all registered painters
    for (Painter painter : painters)
	painter.paint(event.gc);
	}

	/**
	 * Does nothing when the editor is read-only. Only top-level Figure boxes (owner null) are
	 * removed; nested and other boxes are skipped.
	 */
	public void removeFigures(Selection selection) {
		if (getEditor().isReadOnly())
			return;

		// Counted before the loop, so the status reports the full selection size, including boxes
		// the loop skips.
		int requestedSize = selection.size();
		boolean stackEnabled = commandStack.isEnabled();

		for (FigureBox box : SelectionFactory.ofCanvas(this, selection)) {
			if (!(box instanceof Figure))
				continue;

			Figure figure = (Figure) box;
			if (figure.owner != null)
				continue;

			// Each figure is reset before it leaves the list. A ModelTypeCommand then records its
			// type and its bounds in the current viewport state, together with a command that
			// refreshes the canvas.
			figure.accept(ResetMessage.create());

			diagramModel.removeFigure(figure);
			commandStack.execute(new ModelTypeCommand(figure.getModelType(), figure
					.getBoundsFor(diagramModel.getUpdater().stateFor(viewport)), new DiagramRefreshCommand(this)));
		}

		setStatus(DiagramUtilLabels.unscramble("") + requestedSize + DiagramPrinter.decodeText(""));

		// Restores the stack's enabled flag as it was before the loop. The editor is then marked
		// dirty and a layout starts without waiting.
		commandStack.setEnabled(stackEnabled);
		markEditorDirty();
		startLayout(false, false, false, null);
	}

	/**
	 * Ready only while the widget is alive and holds at least one figure.
	 */
	public boolean isReady() {
		if (isDisposed())
			return false;

		if (diagramModel.isEmpty())
			return false;

		return true;
	}

	public void focusGained(FocusEvent e) {
		EventBus.stateChanged.post(new DiagramEvent(this, this));
	}

	/**
	 * Finish time of the render job, or 0 before one has been created.
	 */
	public long getLastRedrawTime() {
		if (renderJob != null)
			return renderJob.getFinishTime();

		return 0;
	}

	/**
	 * Does nothing for a single selection. Otherwise it selects whatever the figure list returns
	 * from selectAll for the current selection.
	 */
	public void reselect() {
		if (selection.isSingle())
			return;

		selectItem(diagramModel.selectAll(selection));
	}

	/**
     * Returns current overlay.
     */
	public Overlay getOverlay() {
		return overlay;
	}

	/**
     * Schedules diagram drawing with specified parameters.
     * @param layoutRequested Whether layout is requested
     * @param waitForJob Whether to wait for the job to finish
     * @param figures Array of figures to draw
     */
	public synchronized void scheduleArrange(boolean layoutRequested, boolean waitForJob, Figure[] figures) {
    // Check if canvas is read-only, exit if true
    if (getEditor().isReadOnly())
        return;
    
    // Use all figures if none specified
    if (figures == null)
        figures = diagramModel.copyFigures().toArray(new Figure[0]);
    
    // Create viewport with specified dimensions
    Viewport viewport = new Viewport(Point2.ORIGIN, getViewport().getFontName(), getViewport().getFontSize());
    
    // The job is created once and reused. It shares the canvas scheduling rule with the render and
    // type jobs, so none of them overlap, and INTERACTIVE priority puts it ahead of longer
    // background work.
    if (arrangeJob == null) {
        // Create new layout job if none exists
        arrangeJob = new DiagramArrangeJob(this);
        arrangeJob.setRule(schedulingRule);
        arrangeJob.setPriority(Job.INTERACTIVE);
    }
    
    // Reset drawer and prepare it for the viewport
    arrangeJob.drawer.reset();
    // The drawer is reset and then prepared with a fresh viewport at the origin. That viewport
    // carries only the current font name and size, not the current scroll position.
    getDiagramModel().prepareLayout(viewport, arrangeJob.drawer);
    
    // Set job parameters
    arrangeJob.layoutRequested = layoutRequested;
    // The parameters are stored after the drawer is prepared and before scheduling. Scheduling a
    // job that is already running makes the Jobs framework run it again once it finishes.
    arrangeJob.figures = figures;
    
    // Schedule the job and report progress
    arrangeJob.schedule();
    ProgressReporter.report(DiagramUtilLabels.unscramble(""));
    
    // Return if not waiting for the job
    if (!waitForJob)
        return;
    
    // Joining blocks the caller until the job ends. An interruption is logged and the method
    // returns without a result.
    try {
        // Wait for job completion
        arrangeJob.join();
    } catch (InterruptedException e) {
        Log.error(e, DiagramPrinter.decodeText(""), 168);
    }
	}

	/**
     * Sets viewport with optional animation and reveal
     */
	public void setViewport(Viewport newViewport, boolean reveal, boolean animate) {
    // Invalidate current state before changing viewport
    diagramModel.getUpdater().fullState().invalidate();
    
    // Get current zoom level before update
    int prevZoom = viewport.zoom;
    // Update viewport reference
    viewport = newViewport;
    
    // Check if zoom level actually changed
    int currentZoom = viewport.zoom;
    // The full drawing state was invalidated before the swap so the next paint recomputes it. The
    // overlay is dropped only when the zoom changes, so a pure scroll keeps it. reveal records a
    // navigation-history location, and animate posts both the state-changed and viewport-changed
    // events.
    needsRepaint = true;
    
    // Clear overlay if zoom level changed
    if (prevZoom != currentZoom)
	setOverlay(null, 0);
    
    // Schedule screen update
    scheduleRedraw();
    
    // Mark navigation location if reveal requested
    if (reveal)
	getEditor().getEditorSite().getPage().getNavigationHistory().markLocation(getEditor());
    
    // Notify state change if animation requested
    if (animate)
	EventBus.stateChanged.post(new DiagramEvent(this, this));
    
    // Notify viewport change listeners
    if (animate)
	EventBus.VIEWPORT_CHANGED.post(new DiagramEvent(this, this));
    
    // Update scroll bars and force repaint
    scrollSynchronizer.updateScrollBars();
    // Set again after the scroll bars are updated, so the flag is always true when the method
    // returns.
    needsRepaint = true;
	}

	/**
	 * Maps the client area, taken from the screen origin, into diagram coordinates.
	 */
	public Region getVisibleRegion() {
		Size screen = new Size(getClientArea().width, getClientArea().height);
		return viewport.convertRegion(new Region(Point2.ORIGIN, screen));
	}

	public boolean isClosing() {
		return closing;
	}
	
	public static Image getMemberImage(IModelMember member) {
		return MemberImages.imageFor(member);
	}
	
	public int getDefaultSize() {
		return DEFAULT_SIZE;
	}
	
	public void markEditorDirty() {
		editor.setDirty();
	}
	
	public DrawingState getLayoutSize() {
		return diagramModel.getUpdater().layoutState();
	}
	
	/**
	 * Compares a preference string with a fixed label, ignoring case.
	 */
	public boolean hasMatchingPreference() {
		return DiagramUtilLabels.unscramble("")
				.equalsIgnoreCase(
						com.renretro.structureviews.Activator.getDefault().getPreferenceStore()
								.getString(""));
	}
	
	/**
	 * Zooms in around the point unless the viewport is locked, then resets the navigator.
	 */
	public void zoomAtPointUnlessLocked(Point2 point) {
		if (viewport.isLocked())
			return;
		
		setViewport(viewport.zoomAt(new Size(
				getClientArea().width, getClientArea().height), point), true, true);
		navigator.reset();
	}
	
	/**
	 * Gets all boxes at region query
	 * @see RegionQuery
	 */
	public List<FigureElement> getBoxesAt(RegionQuery regionQuery) {
		return diagramModel.collectFigures(regionQuery);
	}

	public DiagramFigureList getDiagramModel() {
		return diagramModel;
	}
	
	/**
	 * Handles a controller result
	 * @param result result
	 */
	public void handleResult(final ControllerResult result) {
		// Only results without a target, or with an empty one, are processed here; others are
		// ignored. This return comes before the command stack state is saved.
		if (result.target != null && !result.target.isEmpty())
			return;

		// The stack's enabled flag is saved here and restored on every later exit, so handlers
		// that change it during dispatch do not leave it changed.
		boolean stack = commandStack.isEnabled();

		// The overlay sees the result before the figures do.
		if (overlay != null)
			overlay.handle(result);

		diagramModel.dispatch(result);

		if (result.refresh()) {
			refreshAll();
		}

		if (result.markDirty())
			markEditorDirty();

		// Warning boxes are left out when a particular system property has a particular value.
		boolean headless = DiagramPrinter.decodeText("").equals(
				System.getProperties().getProperty(DiagramUtilLabels.unscramble("")));

		if (result.message() != null && !headless) {
			// The box is shown later on the display thread, on a temporary shell that is disposed
			// once the box closes.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					Shell shell = new Shell(Display.getDefault());
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING);
					messageBox.setText(DiagramUtilLabels.unscramble(""));
					messageBox.setMessage(result.message());
					messageBox.open();
					shell.dispose();
				}
			});
		}

		// Undoable results skip the type-specific handling below.
		if (result.undoable) {
			//reset these back
			commandStack.setEnabled(stack);
			return;
		}

		// A DeselectResult clears the selection unless keepSelection is set. A RouteResult adds
		// the lines returned by route to the current selection. A MenuResult with no element fills
		// the context menu with editor actions. A ClearResult removes the overlay if one is shown,
		// and clears the selection only when there is none.
		if (result instanceof DeselectResult) {
			boolean passivated = ((DeselectResult) result).keepSelection;

			if (!passivated)
				selectItem(Selection.EMPTY);
		} else if (result instanceof RouteResult) {
			RouteResult query = (RouteResult) result;
			List affectedLines = diagramModel.route(query);

			selectItem(getSelection().select(SelectionFactory.ofFigures(affectedLines)));
		} else if (result instanceof MenuResult) {
			MenuResult menuResult = (MenuResult) result;
			DiagramContextMenu menu = (DiagramContextMenu) menuResult.owner;

			if (menuResult.element == null)
				fillContextMenu(menu.menuManager, menuResult.point, true);
		} else if (result instanceof ClearResult) {
			if (overlay != null) {
				setOverlay(null, 0);
			} else {
				selectItem(Selection.EMPTY);
			}
		}

		//reset these back
		commandStack.setEnabled(stack);
	}

	public void selectAllChildren() {
		selectItem(SelectionFactory.ofFigures(diagramModel.collectAllFigures()));
	}

	/**
	 * A preference decides whether the whole-diagram state or the state for the current viewport
	 * is used. paintBuffer and isZoomTooSmall both rely on this choice.
	 */
	public DrawingState getCurrentRegion() {
		if (com.renretro.structureviews.Activator.getDefault().getPreferenceStore().getBoolean("")) {//$NON-NLS-1$
			return diagramModel.getUpdater().fullState();
		} else {
			return diagramModel.getUpdater().stateFor(viewport);
		}
	}

	public void removePainter(Painter painter) {
		painters.remove(painter);
	}

	public String getSystemProperty(String string) {
		return System.getProperty(string);
	}

	public void setStatus(String string) {
		editor.setStatusMessage(string);
	}

	public FigureTool createFigureFor(Figure figure) {
		return new DiagramDragTool(figure);
	}

	/**
	 * Field initializers run after the Canvas constructor and before the constructor body. The
	 * controller therefore gets this before the editor, figure list and viewport are assigned.
	 */
	private final DiagramController controller = new DiagramController(this);

	/**
	 * Carries out a request of the input handler: events to the figures, then the result.
	 * @param request the request
	 */
	public void execute(ControllerRequest request) {
		// A null result means there is nothing to handle.
		ControllerResult result = controller.execute(request);
		if (result != null)
			handleResult(result);
	}

	@Override
	public void zoomToRegion(Region region) {
		// Does nothing for an empty diagram or before a size is known. Otherwise it zooms to the
		// region, records history and clears the overlay.
		if (diagramModel.isEmpty())
			return;

		if (canvasSize == null)
			return;

		setViewport(viewport.zoomTo(region, canvasSize), true, true);
		setOverlay(null, 0);
	}

	/**
	 * Adds the given objects to the diagram at the given point.
	 * @param elements objects to add
	 * @param point point clicked
	 * @param mustBeDone whether to wait for the job to finish
	 * @param message message
	 */
	public void addModelElements(final Object[] elements, final Point2 point, boolean mustBeDone,
			final String message) {
		// A null message makes the whole method silent: no dialog or message box is shown.
		// Read-only editors only report and return. Otherwise the elements are collected,
		// confirmed through TransferDialog when their count reaches a preference threshold and
		// resolved directly when it does not, then placed at the point by a TypeLayoutJob.
		setStatus(message + DiagramPrinter.decodeText(""));

		if (getEditor().isReadOnly()) {
			// The diagram is read-only so cannot transfer objects - display message
			if (message != null) {
				// syncExec blocks until the dialog closes. If the toggle is checked and the first
				// button is pressed, a boolean preference is stored.
				getDisplay().syncExec(new Runnable() {

					public void run() {
						MessageDialogWithToggle md = new MessageDialogWithToggle(getShell(),
								DiagramUtilLabels.unscramble(""), null,
								message
										+ DiagramUtilLabels.unscramble(""),
								MessageDialogWithToggle.INFORMATION,
								new String[] { DiagramUtilLabels.unscramble("") }, 0,
								DiagramUtilLabels.unscramble(""), false);

						boolean result = md.open() == 0;

						if ((result) && (md.getToggleState())) {
							com.renretro.structureviews.Activator.getDefault().getPreferenceStore()
									.setValue("", true);
						}

					}
				});
			}

			setStatus(message + DiagramUtilLabels.unscramble(""));
			return;
		}

		List members;

		try {
			// A preference limit is passed to ModelChecker.collect. A ModelException from it ends
			// the method after an optional warning box.
			int warningLimit = Activator.getDefault().getPreferenceStore().getInt("");
			members = ModelChecker.collect(diagramModel.getFigureTypes(), elements, false, new NullProgressMonitor(),
					warningLimit);
		} catch (ModelException ex) {
			if (message != null) {
				getDisplay().syncExec(new Runnable() {

					public void run() {
						MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_WARNING);
						messageBox.setMessage(DiagramUtilLabels.unscramble(""));
						messageBox.setText(DiagramMessages.unscramble(""));
						messageBox.open();
					}
				});
			}

			setStatus(message + DiagramPrinter.decodeText(""));
			return;
		}

		List<Object> returnValue = new ArrayList<Object>();

		if (ModelChecker.count(members) >= Activator.getDefault().getPreferenceStore()
				.getInt("") && message != null) {//$NON-NLS-1$
			// A one-element array is used because the Runnable cannot assign a captured local.
			// syncExec returns only after the dialog closes, so reading blocker afterwards sees
			// its final value. Cancelling the dialog makes getResult null, and the method then
			// returns without a status update.
			final boolean[] blocker = new boolean[] { false };
			getDisplay().syncExec(new Runnable() {

				public void run() {
					TransferDialog dialog = new TransferDialog(getShell(), members, DiagramCanvas.this);

					dialog.open();
					ArrayList selected = dialog.getResult();

					if (selected != null) {
						returnValue.addAll(selected);
					} else {
						blocker[0] = true;
					}
				}
			});

			if (blocker[0] == true) {
				return;
			}
		} else {
			// Below the threshold, or without a message, the members are resolved without a
			// dialog. A null result adds nothing.
			List resolved = ModelChecker.resolve(members, new NullProgressMonitor());

			if (resolved != null) {
				returnValue.addAll(resolved);
			}
		}

		// When nothing is left to add, the user may be told through a dialog with a remember
		// toggle, and the method ends before any job is created.
		if (returnValue.size() == 0) {
			if (message != null) {
				getDisplay().syncExec(new Runnable() {

					public void run() {
						MessageDialogWithToggle md = new MessageDialogWithToggle(getShell(),
								DiagramXmlWriter.decodeString(""), null, message + ScrollSynchronizer.unscramble(""),
								MessageDialogWithToggle.INFORMATION,
								new String[] { DiagramXmlWriter.decodeString("") }, 0, ScrollSynchronizer
										.unscramble(""), false);

						boolean result = md.open() == 0;

						if ((result) && (md.getToggleState())) {
							com.renretro.structureviews.Activator.getDefault().getPreferenceStore()
									.setValue("", true);
						}
					}
				});
			}

			setStatus(message + DiagramUtilLabels.unscramble(""));
			return;
		}

		// The job shares the canvas scheduling rule, so it waits for any running layout or arrange
		// job of this canvas.
		TypeLayoutJob resolveTypesJob = new TypeLayoutJob(this, (List) returnValue, point);

		resolveTypesJob.setRule(schedulingRule);
		resolveTypesJob.schedule();

		if (message != null) {
			if (!com.renretro.structureviews.Activator.getDefault().getPreferenceStore().getBoolean("")
					&& message != null) {
				// done is not guaranteed to run on the display thread, so the dialog is posted
				// with asyncExec. Its text includes the number of elements handed to the job.
				resolveTypesJob.addJobChangeListener(new JobChangeAdapter() {
					public void done(IJobChangeEvent event) {
						getDisplay().asyncExec(new Runnable() {

							public void run() {
								MessageDialogWithToggle md = new MessageDialogWithToggle(getShell(),
										ScrollSynchronizer.unscramble(""), null, message + DiagramMessages
												.unscramble("") + returnValue.size()
												+ ScrollSynchronizer.unscramble(""), MessageDialogWithToggle.INFORMATION,
										new String[] { DiagramMessages.unscramble("") }, 0, ScrollSynchronizer
												.unscramble(""), false);

								boolean result = md.open() == 0;

								if ((result) && (md.getToggleState())) {
									com.renretro.structureviews.Activator.getDefault().getPreferenceStore()
											.setValue("", true);
								}
							}
						});

						setStatus(message + DiagramMessages.unscramble("") + returnValue.size()
								+ DiagramUtilLabels.unscramble(""));
					}
				});
			}

			setStatus(message);
		}

		// Wait for the job if requested
		if (mustBeDone) {
			// Blocks until placement finishes. An interruption is turned into a RuntimeException.
			try {
				resolveTypesJob.join();
			} catch (InterruptedException e) {
				throw new RuntimeException(DiagramPrinter.decodeText(""));
			}
		}
	}
	
	
	/**
	 * Returns a new list of the model types of the top-level figures, skipping figures that have
	 * no type.
	 */
	public Collection<IModelType> getModelTypes() {
		ArrayList<IModelType> toReturn = new ArrayList<IModelType>();
		for (Figure figure : diagramModel.copyFigures()){
			if (figure.getModelType() != null)
				toReturn.add(figure.getModelType());
		}
		return toReturn;
	}
	
	/**
	 * Calculates viewport for drawing
	 * @return viewport
	 */
	public Viewport computeViewport(Size canvasSize, DrawingState state) {
		// An invalid state is logged and the current viewport is returned unchanged.
		if (!state.isValid()) {
			Log.warning(DiagramUtilLabels.unscramble(""));//$NON-NLS-1$
			return viewport;
		}

		return viewport.zoomTo(state.getRegion(), canvasSize);
	}

	@Override
	public void dispose() {
		// The widget is disposed first, then the cursor, figure state, buffer, jobs and fonts are
		// released. Cancelling a running job only asks it to stop, so the job must check its
		// monitor.
		super.dispose();

		if (navigator != null)
			navigator.disposeCursor();

		diagramModel.dispatch(ResetMessage.create());

		if (buffer != null)
			buffer.dispose();
		
		buffer = null;
		
		if (arrangeJob != null)//kill update job
			arrangeJob.cancel();
		
		arrangeJob = null;
		
		if (renderJob != null)//kill render job
			renderJob.cancel();
		
		renderJob = null;
		
		if (printer != null)
			printer.disposeFonts();
	}

	public void controlMoved(ControlEvent e) {
		//not used here
	}
	
	public String getTitle() {
		return rootFigure.getTitle();
	}
	
	public DiagramEditor getEditor() {
		return editor;
	}
	
	/**
	 * Paints diagram
	 * @param context DrawingContext
	 * @param drawBackground Boolean
	 */
	public void paintDiagram(DrawingContext context, boolean drawBackground) {
    // Any exception while painting is caught and logged, so the rest of the paint and later paints
    // still run.
    try {
        // Get current drawing state
        DrawingState state = context.getState();
        
        // Locks the figure list and then the state, so code that synchronizes on either object
        // waits until this paint ends.
        synchronized (diagramModel) {
            synchronized (state) {
                // Check if any figures intersect with current region
                if (this.diagramModel.hasFigureAt(context.getPoint(), state)) {
                    scrollSynchronizer.updateScrollBars();
                    needsRepaint = true;
                    EventBus.MODEL_CHANGED.post(new DiagramEvent(this, this));
                }
                
                try {
                    // The state is refreshed before drawing and again in finally, so it is
                    // refreshed even after the empty-diagram return or an exception.
                    state.refresh();
                    if (diagramModel.isEmpty())
                        return;
                    
                    // lay the figures out in the state and route the lines, once per state
                    diagramModel.sortAndRoute(viewport, context);
                    
                    // The region from the laid-out state positions the background, the title and
                    // the figures.
                    Region region = state.getRegion();
                    
                    // Draw background if requested
                    if (drawBackground)
                        context.fillRegion(region.expand(MARGIN), PrimitiveRGB.WHITE, 255);
                    
                    // Draw license texts depending on the license status
                    String licenseStatus = LicenseCheck.status(Activator.getDefault().getLicense());
                    if ("".equals(licenseStatus)) {
                        context.drawText(DiagramPrinter.decodeText(""), 
                            region, new Size(50, 10));
                    }
                    
                    if ("".equals(licenseStatus)) {
                        context.drawText(DiagramUtilLabels.unscramble(""), 
                            region, new Size(50, 10));
                    }
                    
                    // Draw the title at the top left, above the figures
                    String title = rootFigure.getTitle();
                    // The title's top-left corner is placed the text height plus 4 units above the
                    // region origin.
                    if (title != null)
                        context.drawString(title, region.getOrigin().offset(0, -context.measureText(title, 0, true, false).getHeight() - 4),
                            0, true, false, new PrimitiveRGB(0, 0, 0));
                    
                    // Paint figures and lines
                    diagramModel.dispatch(new PaintMessage(context, false, false, false));
                    diagramModel.dispatch(new PaintLinesMessage(context, false, false));
                    diagramModel.dispatch(new PaintMessage(context, true, false, false));
                    diagramModel.dispatch(new PaintLinesMessage(context, true, false));
                } finally {
                    state.refresh();
                }
            }
        }
    } catch (Exception e) {
        Log.error(e, DiagramPrinter.decodeText(""), 240);
    }
	}

	public DisplayStyleRegistry getDisplayStyleRegistry2() {
		return com.renretro.filters.api.Activator.getDefault().getDisplayStyleRegistry();
	}
	
	/**
	 * A null owner makes the figure top-level, which removeFigures requires. The figure starts
	 * with the default size at the point and is added to the list at once.
	 */
	public Figure createBox(IModelType type, Point2 point){
		FigureBox owner = null;
		Figure figure = new Figure(owner, this, type, new Region(point, Size.DEFAULT));
		diagramModel.addFigure(figure);
		return figure;
	}

	/**
	 * A zero-sized client area is skipped, and the buffer is then sized to cover the client area.
	 */
	private void paintBuffer() {
		if (getClientArea().height == 0 || getClientArea().width == 0)
			return;

		ensureBuffer();

		GC gc = null;
		try {
			// This preference picks the background tint and whether the printer also paints into
			// the context.
			boolean isPainter = com.renretro.structureviews.Activator.getDefault().getPreferenceStore().getBoolean("");//$NON-NLS-1$
			gc = new GC(buffer);

			gc.setAdvanced(true);
			gc.setAntialias(SWT.ON);

			Color background = isPainter ? com.swtdesigner.SWTResourceManager.getColor(230, 210, 210)
					: com.swtdesigner.SWTResourceManager.getColor(220, 220,
							220);

			// The whole buffer is filled first, so nothing from an earlier render shows through.
			gc.setAlpha(255);
			gc.setBackground(background);
			gc.fillRectangle(buffer.getBounds());

			DrawingContext context = new BackgroundCanvas(gc, getDisplay(), viewport,
					getCurrentRegion(), null, true);

			paintDiagram(context, true);

			// Clears any transform left on the GC by the diagram paint, so the watermark is drawn
			// in the device coordinates that viewport.toDevice returns.
			gc.setTransform(null);

			Region visibleClip;

			if (!diagramModel.isEmpty() && (visibleClip = getCurrentRegion()
					.getRegion()) != null)
				DiagramMessages.drawWatermark(viewport.toDevice(visibleClip
						.expand(MARGIN)), background, gc);

			if (isPainter) {
				printer.paint(context);
			}
			context.finish();

			// Cleared only on success. After an IllegalArgumentException the flag stays set and
			// the next paint tries again.
			needsRepaint = false;

			gc.dispose();

			lastPaintTime = System.currentTimeMillis();
		} catch (IllegalArgumentException e) {
			Log.error(e, DiagramUtilLabels.unscramble(""), 165);
			if (gc != null)
				gc.dispose();
		}
	}

	public Selection getSelection() {
		return selection;
	}
	
	public void addPainter(Painter painter) {
		if(!painters.contains(painter))
			painters.add(painter);
	}
	
	public IFile getFile(){
		return file;
	}
	

	public String getStyleName() {
		return com.renretro.structureviews.Activator.getDefault().getPreferenceStore()
		.getString("");
	}
	
	/**
	 * True while the viewport is not locked. The reflow menu entry uses this.
	 */
	public boolean isViewportUnlocked() {
		if (!viewport.isLocked()) 
			return true;
		
		return false;
	}
	
	
	/**
	 * Contains and conflicts only with itself. Jobs that use it, such as this canvas's render,
	 * arrange and type jobs, therefore never run at the same time, while another canvas has its
	 * own rule instance.
	 */
	public final ISchedulingRule schedulingRule = new ISchedulingRule() {

		public boolean contains(ISchedulingRule rule) {
			if (rule == this)
				return true;

			return false;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this)
				return true;

			return false;
		}
	};
	
	/**
	 * Schedules the render job.
	 * @param requestProfiling whether profiling is requested
	 * @param refresh whether the job refreshes
	 * @param waitForJob whether to wait for the job to finish
	 * @param monitor progress group, may be null
	 */
	public void startLayout(final boolean requestProfiling, boolean refresh,
			boolean waitForJob, IProgressMonitor monitor) {
		// The text measurer and the updater are cleared before scheduling so the job works from
		// fresh measurements and state.
		measurer.clear();

		diagramModel.getUpdater().invalidate();

		if (renderJob == null) {
			renderJob = new LayoutJob(this);
			renderJob.setRule(schedulingRule);
		}

		// With a monitor, the job reports into that progress group with an unknown amount of work.
		if (monitor != null)
			renderJob.setProgressGroup(monitor, IProgressMonitor.UNKNOWN);
		
		// The flags are stored on the reused job before it is scheduled. waitForJob then blocks
		// until the job ends and logs an interruption.
		renderJob.profiling = requestProfiling;
		renderJob.refresh = refresh;
		renderJob.schedule();

		if (waitForJob) {
			try {
				renderJob.join();
			} catch (InterruptedException e) {
				Log.error(e, DiagramPrinter.decodeText(""), 169);
			}
		}
	}
	
	/**
	 * Sets overlay on canvas
	 */
	@Override
	public void setOverlay(Overlay overlay, long delay) {
		// Clearing an overlay that is already absent does nothing, not even a redraw. Setting or
		// replacing one redraws after the delay.
		if (overlay == null && this.overlay == null)
			return;
		
		this.overlay = overlay;
		redrawAfter(delay);
	}
	
	/**
     * Handles canvas resize event.
     * @param event Control event
     */
	public void controlResized(ControlEvent event) {
    // Record resize time
    lastResizeTime = System.currentTimeMillis();
    
    // Update canvas size based on client area
    canvasSize = new Size(getClientArea().width, getClientArea().height);
    
    // Schedule refresh after timeout
    Display.getDefault().timerExec(400, new Runnable() {
        public void run() {
            // Each resize stores its time and starts a 400 ms timer. A timer refreshes only if no
            // newer resize came in the last 400 ms. For resizes at 0, 100 and 200 ms, the timers
            // at 400 and 500 ms see 200 and 300 ms since the last resize and skip. The timer at
            // 600 ms sees 400 ms and refreshes.
            if (System.currentTimeMillis() - lastResizeTime < 400)
                return;
            refreshAll();
        }
    });
	}
	
	public boolean isGridEnabled() {
    return com.renretro.structureviews.Activator.getDefault().getPreferenceStore().getBoolean("");
	}
	
	/**
	 * Time of the most recent resize, read by the timers in controlResized.
	 */
	private long lastResizeTime = 0;
	
	/**
	 * The measurer is cleared at each startLayout.
	 */
	public Size measureText(final String str, final int height, final boolean isBold, final boolean isItalic, final Viewport viewport) {
		return measurer.measure(str, height, isBold, isItalic, viewport);
	}
	
	/**
	 * Invalidates the drawing state, flags a repaint, posts a model-changed event, drops the
	 * overlay and queues a redraw.
	 */
	public void refreshAll() {
		diagramModel.getUpdater().invalidate();
		needsRepaint = true;
		EventBus.MODEL_CHANGED.post(new DiagramEvent(this, this));
		setOverlay(null, 0);
		scheduleRedraw();
	}

	@Override
	public void selectItem(Selection selection) {
		// Selections made through this method give the canvas itself as the source.
		setSelection(this, selection);
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection workbenchSelection) {
		// Non-structured selections, selections from this editor and empty selections are ignored,
		// so selectedObjects keeps the last usable value for drops.
		if (!(workbenchSelection instanceof IStructuredSelection))
        return;

    // Return if selection is from our own editor
    if (part == getEditor())
        return;

    // Get structured selection and check if empty
    IStructuredSelection structuredSelection = (IStructuredSelection) workbenchSelection;

    if (structuredSelection.isEmpty())
        return;
        
    // Convert selection to array of objects
    this.selectedObjects = structuredSelection.toArray();
	}
	
}
