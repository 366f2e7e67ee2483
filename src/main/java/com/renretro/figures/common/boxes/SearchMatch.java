/*
 * Wraps one type-to-search hit and turns it into the click request that selects it. The click
 * point is computed on whichever box is shown: the hit itself, or else its figure.
 */
package com.renretro.figures.common.boxes;

import com.renretro.figures.common.controller.ClickRequest;
import com.renretro.figures.common.controller.ControllerRequest;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.drawing.util.Viewport;

/**
 * One hit of type-to-search: a figure or member row whose name contains the text searched for.
 */
public class SearchMatch {

	/** the figure or row found */
	public final FigureBox box;

	/**
	 * @param box the figure or row found
	 */
	public SearchMatch(FigureBox box) {
		// The box may be a whole figure or a member row; toRequest treats the two differently.
		this.box = box;
	}

	/**
	 * Reveals the match on its canvas and makes the request that selects it: a click on the header of a figure or
	 * on the left end of a row.
	 * 
	 * @param state the drawing state the bounds are taken from
	 * @return the request; without a point when the match is not shown
	 */
	public ControllerRequest toRequest(DrawingState state) {
		// A row without bounds in this state, for example one not shown, falls back to its
		// enclosing figure so the search still lands on something visible.
		FigureBox shown = box.getBoundsIn(state) != null ? box : box.getFigure();
		Region bounds = shown == null ? null : shown.getBoundsIn(state);
		Viewport viewport = box.canvas == null ? null : box.canvas.getViewport();
		if (bounds == null || viewport == null) {
			// With no bounds or no viewport, the request carries no point, so its modelPoint is
			// null.
			return new ClickRequest(null, viewport, false, state);
		}
		// Revealing may scroll the canvas, so the viewport is read again before the target is
		// mapped to device coordinates.
		shown.reveal(state);
		viewport = box.canvas.getViewport();
		// A figure is clicked one unit inside its top-left corner, on its header; a row is clicked
		// at its vertical middle, one unit in from the left. For example, a row at x = 10, y = 20
		// with height 16 is clicked at (11, 28).
		Point2 target = shown instanceof Figure ? new Point2(bounds.getX() + 1, bounds.getY() + 1)
				: new Point2(bounds.getX() + 1, bounds.getCenter().getY());
		return new ClickRequest(viewport.toDevice(target), viewport, false, state);
	}

	@Override
	public String toString() {
		return String.valueOf(box);
	}
}
