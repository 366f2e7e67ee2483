/*
 * Picks the type figures whose bounds in a given drawing state intersect a region; member rows and
 * other elements are never picked.
 */
package com.renretro.figures.common.root;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.boxes.FigureElement;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Rect;

/**
 * Collects the type figures that overlap a region of the diagram, e.g. the figures inside a rubber band.
 */
public class RegionQuery implements Collector {

	/** the region, in diagram coordinates */
	public final Rect region;

	/** the drawing state the figure bounds are taken from */
	public final DrawingState state;

	/**
	 * @param region the region, in diagram coordinates
	 * @param state the drawing state the figure bounds are taken from
	 */
	public RegionQuery(Rect region, DrawingState state) {
		this.region = region;
		this.state = state;
	}

	@Override
	public boolean accepts(FigureElement element) {
		if (!(element instanceof Figure)) {
			return false;
		}
		// Bounds come from the given state, so the same figure can be accepted for one state and
		// rejected for another.
		Rect bounds = ((Figure) element).getBoundsIn(state);
		// A figure with no bounds in this state is rejected, not treated as overlapping.
		return bounds != null && bounds.intersects(region);
	}
}
