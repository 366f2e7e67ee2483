/*
 * Holds the diagram's top-level figures in an ordered list and runs the operations that walk them:
 * adding and removing, lookups by model, point or band, layout into drawing states, routing,
 * selection and message dispatch. The methods that change or walk the list synchronize on the
 * instance; count, isEmpty, isLoaded, getUpdater and getListeners do not. Every add, remove and
 * load calls dispose on the DiagramLayers updater built from the drawing surface. List order
 * matters: controller events and findBoxAt go from last to first, so later figures act as topmost,
 * and sortAndRoute reorders the list before routing.
 */
package com.renretro.structureviews.diagram;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.boxes.FigureElement;
import com.renretro.figures.common.controller.ControllerEvent;
import com.renretro.figures.common.controller.DragStartEvent;
import com.renretro.figures.common.controller.HitQuery;
import com.renretro.figures.common.controller.RouteResult;
import com.renretro.figures.common.drawing.util.BoundsCollector;
import com.renretro.figures.common.drawing.util.DiagramLayout;
import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.drawing.util.DrawingRegion;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.DrawingSurface;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.drawing.util.Viewport;
import com.renretro.figures.common.messages.FigureMessages;
import com.renretro.figures.common.messages.LayoutComplete;
import com.renretro.figures.common.messages.Message;
import com.renretro.figures.common.messages.MessageKind;
import com.renretro.figures.common.messages.SelectionKind;
import com.renretro.figures.common.messages.SelectionMessage;
import com.renretro.figures.common.messages.StateMessage;
import com.renretro.figures.common.root.Collector;
import com.renretro.figures.common.root.FigureRoot;
import com.renretro.figures.common.route.Router;
import com.renretro.figures.common.selection.Selection;
import com.renretro.figures.common.selection.SelectionFactory;
import com.renretro.figures.common.util.FigureSummary;
import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelType;
import com.renretro.structureviews.io.StructureViewLoadJob;
import com.renretro.structureviews.render.DiagramPrinter;
import com.renretro.structureviews.render.PageScale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * access to the figures on the drawing surface
 */
public class DiagramFigureList {

	private final FigureRoot rootFigure;
	/**
	 * False while loadFromFile runs, and set back to true by its finally block even when loading
	 * throws.
	 */
	private boolean loaded;
	private final DiagramLayers updater;

	/**
	 * Top-level figures only; nested figures are reached through each figure's collect or
	 * addDescendants.
	 */
	private final List<Figure> figures;

	public synchronized void removeFigure(Figure child) {
		// The figure is told to detach before it leaves the list; the updater is disposed even if
		// the figure was not in the list.
		child.dispatch(FigureMessages.detach());
		this.figures.remove(child);
		this.updater.dispose();
	}

	public synchronized List<IModelType> getFigureTypes() {
		List<IModelType> types = new ArrayList<IModelType>();
		for (Figure f : this.figures) {
			types.add(f.getModel());
		}
		return types;
	}

	/**
	 * creates a new figure list controller
	 * 
	 * @param viewer the root display figure
	 * @param surface the drawing surface
	 */
	public DiagramFigureList(final FigureRoot viewer, DrawingSurface surface) {
		this.rootFigure = viewer;
		this.figures = new ArrayList<Figure>();
		this.loaded = false;
		this.updater = new DiagramLayers(surface);

	}

	public synchronized Figure findFigure(IModelMember key) {
		// Descendants of each figure are gathered before the figure itself, so a model that
		// matches both a child and a top-level figure resolves to the child; returns the first
		// match or null.
		List<FigureElement> kids = new ArrayList<FigureElement>();
		for(int i = 0, size = this.figures.size(); i < size; ++i) {
			Figure f =this.figures.get(i);
			f.collect(Figure.ALL_CHILDREN, kids);
			kids.add(f);
		}
		for(int i = 0, end = kids.size(); i < end; ++i){
			if (((Figure) kids.get(i)).getModel().equals(key)) {
				return (Figure) kids.get(i);
			}
		}
		return null;
	}

	/**
	 * @return the controller for the models
	 */
	public DiagramLayers getUpdater() {
		return this.updater;
	}

	public int count() {
		return this.figures.size();
	}

	public synchronized List<FigureSummary> snapshotAll(Viewport frame) {
		List<FigureSummary> result = new ArrayList<FigureSummary>();
		for (Figure figure : this.figures) {
			result.add(new FigureSummary(figure));
		}
		return result;
	}
	
	/** Same as {@link #decodeString(String)}. */
	public static String decode(String s) {
		return decodeString(s);
	}

	/** Same as {@link #decodeString(String)}. */
	public static String $(String s) {
		return decodeString(s);
	}

	/**
	 * Walks the input from its last character to its first, XORing characters alternately with k3
	 * and k2, so the last character always takes k3; the output is as long as the input.
	 */
	public static String decodeString(final String encoded) {
		int k1 = (4 << 4^(5<<1));
		int numChars = encoded.length();
		char chars[] = new char[numChars];
		int k2 = ((3^5)<<4) ^ ((2<<2)^3);
		int k3 = 4 << 4 ^ 5;
		for (int index = numChars - 1; index >= 0;) {
			chars[index] = (char) (((int) encoded.charAt(index)) ^ k3);
			index--;
			// An odd length ends here: for length 3, indices 2 and 0 take k3, index 1 takes k2,
			// and no k2 step is left.
			if (index < 0) {
				break;
			}
			chars[index] = (char) (((int) encoded.charAt(index)) ^ k2);
			index--;
		}
		return new String(chars);
	}

	public synchronized Figure removeFigureOfType(IModelType type) {
		int idx = -1;
		// The whole list is scanned, so when several figures share the type, the last one is
		// removed; when none matches, null is returned and nothing changes.
		for(int i = 0; i < this.figures.size(); ++i) {
			if (this.figures.get(i).getModel().equals(type)) {
				idx = i;
			}
		}
		if (idx < 0) {
			return null;
		}
		Figure figure = this.figures.get(idx);
		figure.dispatch(FigureMessages.detach());
		this.figures.remove(idx);
		this.updater.dispose();
		return figure;
	}

	/**
	 * @return whether the last load has finished
	 */
	public boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * Appended figures go last, so they are hit and receive controller events before earlier ones.
	 */
	public synchronized void addFigure(Figure c) {
		this.figures.add(c);
		this.updater.dispose();
	}

	public synchronized List<Figure> sortedFigures() {
		// Sorts a copy by the figures' natural order, leaving the list's own order untouched.
		List<Figure> sorted = new ArrayList<Figure>(this.figures);
		Collections.sort(sorted);
		return sorted;
	}

	public synchronized void loadFromFile(
			final IFile file, boolean saved, final IProgressMonitor monitor) {
		try {
			this.loaded = false;
			// The monitor gets one unit per current figure plus one; the saved branch reports no
			// worked units.
			int amount = this.figures.size();
			monitor.beginTask(DiagramLayers.unscramble(""), amount + 1);
			monitor.subTask(DiagramPrinter.decodeText(""));
			List<Figure> updated = new ArrayList<Figure>();
			// A saved diagram is rebuilt from the file's element set with its stored bounds;
			// otherwise each model is resolved again by project and qualified name and wrapped in
			// a new figure with its relayout.
			if (saved) {
				for (LoadedFigure lf : StructureViewLoadJob.loadElementSet(file)) {
					updated.add(new Figure(null, this.rootFigure, lf.type, lf.bounds
							.getRegion()));
				}
			} else {
				for(int i = 0; i < amount; i++){
					Figure f = this.figures.get(i);
					// After a cancel, the remaining figures are kept as they are rather than
					// rebuilt, so none are lost.
					if (monitor.isCanceled()) {
						updated.add(f);
						continue;
					}
					monitor.worked(1);
					monitor.setTaskName(f.getModel().getElementName());
					IModelType oldModel = f.getModel();
					IModelType newModel = JavaElementUtil.resolve(
							oldModel.getJavaProjectName(), oldModel.getFullyQualifiedName());
					updated.add(new Figure(null, this.rootFigure, newModel, f.relayout(null)));
				}
			}
			// The list is replaced only after every new figure is built, so an exception while
			// building leaves the old figures in place.
			this.figures.clear();
			this.figures.addAll(updated);
			monitor.subTask(DiagramLayers.unscramble(""));
			// These are not controller events, so reset, resolve, refresh and layout complete each
			// reach every figure, in this order.
			dispatch(new StateMessage(MessageKind.RESET, this.rootFigure));
			dispatch(new StateMessage(MessageKind.RESOLVE, this.rootFigure));
			dispatch(new StateMessage(MessageKind.REFRESH, this.rootFigure));
			dispatch(new LayoutComplete());
			this.updater.dispose();
		} finally {
			this.loaded = true;
		}
	}

	public synchronized List<Figure> findFiguresNear(HitQuery hit) {
		List<Figure> result = new ArrayList<Figure>();

		for (int i = 0; i < this.figures.size(); i++) {
			Figure figure = this.figures.get(i);
			if (figure.getBoundsIn(hit.region).isNear(hit.point)) {
				result.add(figure);
			}
		}
		return result;
	}

	public synchronized boolean sortAndRoute(Viewport frame, final DrawingContext context) {
		// Returns false without touching the list unless the context needs routing.
		boolean result = context.needsRoute();
		if (result) {
			dispatch(new SelectionMessage(SelectionKind.ADDED, frame, context));
			dispatch(new SelectionMessage(SelectionKind.REMOVED, frame, context));
			// pinned figures first, then by descending area
			Collections.sort(this.figures, new Comparator<Figure>() {

				// For example, a pinned 10 by 10 figure sorts before an unpinned 100 by 100 one;
				// among unpinned figures, area 400 comes before area 100; ties keep their order
				// because Collections.sort is stable.
				@Override
				public int compare(Figure o1, Figure o2) {
					if (o1.isPinned() && !o2.isPinned()) {
						return -1;
					} else if (!o1.isPinned() && o2.isPinned()) {
						return 1;
					} else if (o1.boundsFor(context)
							.getArea() > o2.boundsFor(context).getArea()) {
						return -1;
					} else if (o1.boundsFor(context)
							.getArea() < o2.boundsFor(context).getArea()) {
						return 1;
					} else {
						return 0;
					}

				}
			});
			new Router(this.rootFigure, context).route();
			context.finishRoute();
		}
		return result;

	}

	/**
	 * A copy, so callers can iterate without holding the lock.
	 */
	public synchronized List<Figure> copyFigures() {
		return new ArrayList<Figure>(this.figures);
	}

	public synchronized boolean hasFigureAt(final Point2 point, final DrawingContext context) {
		// A disabled context never reports a hit.
		if (!context.isEnabled()) {
			return false;
		}
		for (Figure f : this.figures) {
			if (f.boundsFor(context).contains(point)) {
				return true;
			}
		}
		return false;
	}

	public synchronized List<FigureElement> collectFigures(final Collector collector) {
		List<FigureElement> result = new ArrayList<FigureElement>();
		for (Figure f : this.figures) {
			// Each figure is tested before it collects its own matches, so an accepted parent
			// precedes its descendants.
			if (collector.accepts(f)) {
				result.add(f);
			}
			f.collect(collector, result);
		}
		return result;
	}

	public synchronized void updateFigure(final IModelType type, final DrawingContext context) {
		for (int i = 0, end = this.figures.size(); i < end; ++i) {
			Figure f = this.figures.get(i);
			if (f.getModel().equals(type)) {
				// Only the first figure with this model gets its bounds computed for the context;
				// the result is not kept.
				f.boundsFor(context);
				return;
			}
		}
	}

	public synchronized void updateSelections(List<FigureSummary> selected,
			final DrawingContext context) {
		for (Iterator<Figure> I = this.figures.iterator(); I.hasNext();) {
			Figure f = I.next();
			f.restorePlacement(selected);
		}
	}

	public synchronized List<Figure> collectAllFigures() {
		List<Figure> all = new ArrayList<Figure>(this.figures);
		// The loop body is empty: the update clause calls addDescendants on each figure, so the
		// result lists the top-level figures first, followed by what each one adds.
		for (Iterator<Figure> I = this.figures.iterator(); I.hasNext(); I.next()
				.addDescendants(all))
			;
		return all;
	}

	/**
	 * @return the top-most top-level figure at the point, or null
	 */
	public synchronized Figure findBoxAt(Point2 point, DrawingState state) {
		// Searching from the end makes the last-added, topmost figure win; figures with no bounds
		// in this state are skipped.
		for (int i = this.figures.size() - 1; i >= 0; i--) {
			Region bounds = this.figures.get(i).getBoundsIn(state);
			if (bounds != null && bounds.contains(point)) {
				return this.figures.get(i);
			}
		}
		return null;
	}

	/**
	 * @return the top-level figures the rubber band of the result covers
	 */
	public synchronized List<Figure> route(RouteResult band) {
		List<Figure> result = new ArrayList<Figure>();
		for (Figure f : this.figures) {
			if (band.covers(f.getBoundsIn(band.region))) {
				result.add(f);
			}
		}
		return result;
	}

	public boolean isEmpty() {
		return this.figures.isEmpty();
	}

	/**
	 * @return the listeners registered on the undo stack of the diagram
	 */
	public List<IProgressMonitor> getListeners() {
		return ((DiagramCanvas) rootFigure).getCommandStack().getListeners();
	}

	/**
	 * Adds the bounds of every figure, as laid out in the collector when it is a drawing state, to the collector.
	 */
	public synchronized void collectBounds(Viewport frame, BoundsCollector collector) {
		// A collector that is not a drawing state gets bounds computed for a null state.
		DrawingState state = collector instanceof DrawingState ? (DrawingState) collector : null;
		for (Figure f : this.figures) {
			collector.include(f.getBoundsIn(state));
		}
	}

	/**
	 * Lays out every figure in a state of its own (e.g. that of an automatic layout).
	 */
	public synchronized void prepareLayout(Viewport frame, DrawingRegion region) {
		for (Figure f : this.figures) {
			f.getBoundsIn(region);
		}
	}

	/**
	 * Lays out every figure for a printer page scale; the layout then holds their bounding box.
	 */
	public synchronized void layout(PageScale scale, DiagramLayout layout) {
		// The transform and refresh come first, so every bounds computation below uses the page
		// scale.
		layout.setTransform(scale);
		layout.refresh();
		for (Figure f : this.figures) {
			f.getBoundsIn(layout);
		}
	}

	public synchronized Selection selectAll(Selection old) {
		return old.addAll(SelectionFactory.forFigures(this.figures));
	}
	
	public synchronized void dispatch(Message msg) {
		if (msg instanceof ControllerEvent) {
			// Controller events go first to root figures and then to the others, each pass running
			// from the end of the list and stopping once any figure marks the event handled.
			checkDragStart((ControllerEvent) msg);
			for (int i = this.figures.size() - 1; i >= 0 && !msg.handled; --i) {
				if (this.figures.get(i).isRoot()) {
					this.figures.get(i).dispatch(msg);
				}
			}
			
			for (int i = this.figures.size() - 1; i >= 0 && !msg.handled; --i) {
				if (!this.figures.get(i).isRoot()) {
					this.figures.get(i).dispatch(msg);
				}
			}
		} else {
			// Any other message reaches every figure in list order, whatever its handled flag
			// says.
			Iterator<Figure> iter = this.figures.iterator();
			do {
				if (!iter.hasNext()) {
					break;
				}
				Figure figure = iter.next();
				figure.dispatch(msg);
			} while (true);
		}
	}

	/**
	 * Marks a non-toggle drag start as additive when it hits only non-root figures.
	 */
	private void checkDragStart(ControllerEvent event) {
		if (!(event instanceof DragStartEvent)) {
			return;
		}
		DragStartEvent dragStart = (DragStartEvent) event;
		if (dragStart.toggle) {
			return;
		} else {
			boolean rootHit = false;
			boolean otherHit = false;
			for (Figure f : this.figures) {
				if (f.getBoundsIn(event.region).contains(event.point())) {
					if (f.isRoot()) {
						// this means we're on the canvas
						rootHit = true;
					} else {
						// this means we're on a figure
						otherHit = true;
					}
				}
			}
			// A hit on any root figure leaves additive unchanged even if other figures were hit
			// too; only hits limited to non-root figures set it, which is what lets
			// DiagramDragTool drag a hit non-root figure.
			if (rootHit) {
				return;
			} else if (otherHit) {
				dragStart.additive = true;
			}
		}

	}

}
