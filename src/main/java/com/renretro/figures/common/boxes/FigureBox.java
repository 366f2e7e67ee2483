/*
 * Defines the rectangular nodes of a canvas's figure tree: figures, member rows and type boxes.
 * Each box keeps its containing box and its canvas, and lists its children in painting order.
 * Bounds are never stored on a box. They are asked of the top-level figure for a drawing state, so
 * every geometric query (bounds, hit test, reveal) first walks up the owner chain. The tree walks
 * (collect, addAllBoxes) go depth first, visiting a child before that child's own children.
 * Selection state is read from the canvas through the box's selectable model element.
 */
package com.renretro.figures.common.boxes;

import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.root.Collector;
import com.renretro.figures.common.root.FigureRoot;
import com.renretro.figures.common.selection.Selection;
import com.renretro.figures.common.selection.SelectionFactory;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A rectangular node of the figure tree on a canvas: a type figure, a member row or a type box. Its bounds are
 * laid out by the top-level figure it belongs to, per drawing state.
 */
public abstract class FigureBox implements FigureElement {

	/** the box containing this one, null for a top-level figure */
	public final FigureBox owner;

	/** the box containing this one, null for a top-level figure (the same as {@link #owner}) */
	public final FigureBox parent;

	/** the canvas showing this box */
	public final FigureRoot canvas;

	/** the boxes inside this one, in painting order */
	protected final List<FigureBox> children = new CopyOnWriteArrayList<FigureBox>();

	/**
	 * @param owner the box containing this one, null for a top-level figure
	 * @param canvas the canvas showing the box
	 */
	protected FigureBox(FigureBox owner, FigureRoot canvas) {
		// Both fields hold the same reference, so code may use either name for the containing box.
		this.owner = owner;
		this.parent = owner;
		this.canvas = canvas;
	}

	/**
	 * @return the type of the figure this box belongs to
	 */
	public abstract IModelType getModelType();

	/**
	 * @return the model element selected when this box is clicked
	 */
	public abstract Object getSelectableElement();

	/**
	 * @return the boxes inside this one
	 */
	public List<FigureBox> getChildren() {
		// The children list is copy-on-write, so this read-only view can be iterated while boxes
		// are added or removed without a ConcurrentModificationException.
		return Collections.unmodifiableList(children);
	}

	/**
	 * @return the nearest type figure holding this box (itself for a figure)
	 */
	public Figure getFigure() {
		// Walks up the owner chain and stops at the first Figure, which may be this box itself;
		// the cast returns null if no box up the chain is a Figure.
		FigureBox box = this;
		while (box != null && !(box instanceof Figure)) {
			box = box.owner;
		}
		return (Figure) box;
	}

	/**
	 * @return the top-level figure holding this box
	 */
	public Figure getTopFigure() {
		// Follows owners up to the box that has none, then casts it to Figure; every box is
		// therefore expected to sit under a top-level Figure.
		FigureBox box = this;
		while (box.owner != null) {
			box = box.owner;
		}
		return (Figure) box;
	}

	/**
	 * The bounds of this box in a drawing state, laid out (and stored in the state) when needed.
	 * 
	 * @param state the drawing state; null lays out without storing
	 * @return the bounds in diagram coordinates, null if the box is not shown
	 */
	public Region getBoundsIn(DrawingState state) {
		// Layout is done for the whole top-level figure at once, and this box's entry is looked up
		// in the resulting map; a box missing from the layout yields null.
		return getTopFigure().layoutIn(state).get(this);
	}

	/**
	 * @see #getBoundsIn(DrawingState)
	 */
	public Region boundsIn(DrawingState state) {
		return getBoundsIn(state);
	}

	/**
	 * The bounds of this box as laid out in the state of a context.
	 * 
	 * @param context a drawing context
	 * @return the bounds in diagram coordinates, null if the box is not shown
	 */
	public Region boundsFor(DrawingContext context) {
		// Same lookup as getBoundsIn, but the layout comes from the context's state.
		return getTopFigure().layoutFor(context).get(this);
	}

	/**
	 * Hit testing: the innermost box under a point.
	 * 
	 * @param point a point in diagram coordinates
	 * @param state the drawing state the bounds are taken from
	 * @return this box or one inside it, null if the point is outside
	 */
	public FigureBox hitTest(Point2 point, DrawingState state) {
		// A point outside this box is outside all of its children too, so the whole subtree is
		// skipped.
		Region bounds = getBoundsIn(state);
		if (bounds == null || !bounds.contains(point)) {
			return null;
		}
		// Children are tried from last to first because later ones are painted on top, so the
		// visually topmost box wins; if no child claims the point, this box is the hit.
		for (int i = children.size() - 1; i >= 0; i--) {
			FigureBox hit = children.get(i).hitTest(point, state);
			if (hit != null) {
				return hit;
			}
		}
		return this;
	}

	/**
	 * Adds the boxes inside this one (at any depth) that the collector accepts.
	 * 
	 * @param collector the predicate
	 * @param out the list to add to
	 */
	public void collect(Collector collector, List<FigureElement> out) {
		// The walk descends into every child whether or not the collector accepted it, so nested
		// matches are still found; this box itself is never tested or added.
		for (FigureBox child : children) {
			if (collector.accepts(child)) {
				out.add(child);
			}
			child.collect(collector, out);
		}
	}

	/**
	 * Adds every box inside this one, at any depth.
	 * 
	 * @param out the list to add to
	 */
	public void addAllBoxes(List<FigureBox> out) {
		// Pre-order: a child is added before its descendants, and this box itself is not added.
		for (FigureBox child : children) {
			out.add(child);
			child.addAllBoxes(out);
		}
	}

	/**
	 * @return whether the model element of this box is selected on the canvas
	 */
	public boolean isSelected() {
		Object element = getSelectableElement();
		// A box without a selectable element, or one with no canvas, is never reported as
		// selected.
		return element != null && canvas != null && canvas.getSelection().containsElement(element);
	}

	/**
	 * Reveals this box: scrolls the canvas so that it is visible.
	 * 
	 * @param state the drawing state the bounds are taken from
	 * @return the selection of this box's model element
	 */
	public Selection reveal(DrawingState state) {
		// The overlay bounds are set only when the box has bounds in this state and a canvas to
		// show them on; the selection is returned either way.
		Region bounds = getBoundsIn(state);
		if (bounds != null && canvas != null) {
			canvas.setOverlayBounds(bounds);
		}
		// The selection is built from a one-element list holding this box, not its model element.
		List<FigureBox> self = new ArrayList<FigureBox>();
		self.add(this);
		return SelectionFactory.create(self);
	}
}
