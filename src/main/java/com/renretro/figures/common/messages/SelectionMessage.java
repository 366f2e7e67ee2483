/*
 * Makes every figure it reaches refresh its selected state. In the routing form, the figures on
 * one side of the selection also compute their bounds in the routing context, so that layouts
 * exist in that context before lines are routed there.
 */
package com.renretro.figures.common.messages;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.drawing.util.Viewport;

/**
 * Tells the figures that the selection of the canvas changed, so that they update their selected state. The
 * form with a kind is sent before the lines are routed: the figures of that kind lay themselves out in the
 * routing context.
 */
public class SelectionMessage extends Message {

	/** the figures the routing form is about, null after a plain selection change */
	public final SelectionKind kind;

	/** the view the routing is done for, null after a plain selection change */
	public final Viewport frame;

	/** the routing context, null after a plain selection change */
	public final DrawingContext context;

	/**
	 * A plain selection change.
	 */
	public SelectionMessage() {
		this(null, null, null);
	}

	/**
	 * The selection step before routing.
	 * 
	 * @param kind the figures concerned: selected (ADDED) or not (REMOVED)
	 * @param frame the view
	 * @param context the routing context
	 */
	public SelectionMessage(SelectionKind kind, Viewport frame, DrawingContext context) {
		this.kind = kind;
		this.frame = frame;
		this.context = context;
	}

	@Override
	public void visit(Figure figure) {
		// The update comes first, so that isSelected below already reflects the new selection.
		figure.updateSelection();
		// A plain change stops here; the routing step needs both a kind and a context.
		if (kind == null || context == null) {
			return;
		}
		// ADDED matches only selected figures and REMOVED only unselected ones. The bounds are
		// computed for their effect on the context, and the result is dropped.
		if (figure.isSelected() == (kind == SelectionKind.ADDED)) {
			figure.boundsFor(context);
		}
	}
}
