/*
 * Models a diagram line as a value made of its two end boxes and its kind, and paints it. The
 * route is the one setRoute stored in the drawing state; without one, getDefaultRoute builds a
 * two-point straight route from the end boxes' bounds. paint draws the route as a shaft and then
 * adds a head, shaped by the kind, at its last point. equals and hashCode both use the identity of
 * the end boxes.
 */
package com.renretro.figures.common.lines;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.boxes.FigureBox;
import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.model.common.util.PrimitiveRGB;

import java.util.Arrays;

/**
 * A line between two boxes of a diagram, from a source to a target where its arrow head is. Lines are values:
 * two lines between the same boxes of the same kind are equal, so that a route stored for one serves the other.
 * Its route is the one the router stored in the drawing state, else a straight line between the box edges.
 */
public class Line {

	/**
	 * What a line stands for.
	 */
	public enum Kind {
		/** a class extends a class, an interface extends an interface: solid line, hollow triangle */
		INHERITANCE,
		/** a class implements an interface: dashed line, hollow triangle */
		IMPLEMENTATION,
		/** a field refers to a type: solid line, open arrow */
		ASSOCIATION,
		/** a method calls a method: dashed line, filled arrow */
		CALL
	}

	/** colour of lines */
	public static final PrimitiveRGB COLOR = new PrimitiveRGB(80, 80, 90);

	/** colour of highlighted lines */
	public static final PrimitiveRGB HIGHLIGHT = new PrimitiveRGB(30, 100, 220);

	private static final PrimitiveRGB HEAD_FILL = PrimitiveRGB.WHITE;

	/** length of an arrow head, in diagram units */
	private static final double HEAD = 10;

	private final FigureBox source;
	private final FigureBox target;
	private final Kind kind;

	/**
	 * @param source the box the line starts at
	 * @param target the box the arrow points to
	 * @param kind what the line stands for
	 */
	public Line(FigureBox source, FigureBox target, Kind kind) {
		this.source = source;
		this.target = target;
		this.kind = kind;
	}

	/**
	 * @return the box the line starts at (a figure or a member row)
	 */
	public FigureBox getSource() {
		return source;
	}

	/**
	 * @return the box the arrow points to
	 */
	public FigureBox getTarget() {
		return target;
	}

	/**
	 * @return what the line stands for
	 */
	public Kind getKind() {
		return kind;
	}

	/**
	 * @return whether the figure of either end is selected, or either end itself
	 */
	public boolean touchesSelection() {
		return isSelected(source) || isSelected(target);
	}

	/**
	 * A box counts as selected when its own flag is set or when the figure it belongs to is
	 * selected; a box with no figure relies on its own flag only.
	 */
	private static boolean isSelected(FigureBox box) {
		Figure figure = box.getFigure();
		return box.isSelected() || figure != null && figure.isSelected();
	}

	/**
	 * The route stored for this line in a drawing state by the router.
	 * 
	 * @param state the state
	 * @param points the corner points from source to target, null to go back to a straight line
	 */
	public void setRoute(DrawingState state, Point2[] points) {
		// With no state nothing is stored. The array is cloned, so later changes the caller makes
		// do not alter the stored route; null stores null, which getRoute treats as no route.
		if (state != null) {
			state.put(this, points == null ? null : points.clone());
		}
	}

	/**
	 * @param context the context whose drawing state holds the route
	 * @return the points of the line from source to target: the stored route, else {@link #getDefaultRoute}; null
	 *         when an end is not shown
	 */
	public Point2[] getRoute(DrawingContext context) {
		DrawingState state = context == null ? null : context.getState();
		Object stored = state == null ? null : state.get(this);
		// Only a stored array of at least two points counts; anything else falls back to the
		// straight route. The clone keeps callers from changing the stored array.
		if (stored instanceof Point2[] && ((Point2[]) stored).length >= 2) {
			return ((Point2[]) stored).clone();
		}
		return getDefaultRoute(context);
	}

	/**
	 * The straight route: between the box edges facing each other, from the side of a member row, else along the
	 * line between the centres.
	 * 
	 * @param context the context the bounds are taken from
	 * @return the start and end point, null when an end is not shown
	 */
	public Point2[] getDefaultRoute(DrawingContext context) {
		Region from = source.boundsFor(context);
		Region to = target.boundsFor(context);
		if (from == null || to == null) {
			return null;
		}
		// The start is aimed at the target's centre, and the end is then aimed at the start, so
		// the order matters. A figure end is clipped to its border; any other box, such as a
		// member row, is left from the middle of its facing side.
		Point2 targetCenter = to.getCenter();
		Point2 start = source instanceof Figure ? clip(from, targetCenter) : side(from, targetCenter);
		Point2 end = target instanceof Figure ? clip(to, start) : side(to, start);
		return new Point2[] { start, end };
	}

	/** the middle of the left or right edge of a row, whichever faces the point */
	private static Point2 side(Region r, Point2 towards) {
		// Example: a row spanning x 0 to 100, with its centre at 50, gives the left edge for a
		// point at x 30 and the right edge for x 50 or more.
		double x = towards.getX() < r.getCenter().getX() ? r.getMinX() : r.getMaxX();
		return new Point2(x, r.getCenter().getY());
	}

	/** where the line from the centre of r to the point leaves r */
	private static Point2 clip(Region r, Point2 towards) {
		Point2 c = r.getCenter();
		double dx = towards.getX() - c.getX();
		double dy = towards.getY() - c.getY();
		// A point at the centre has no direction, so the centre is returned before any division by
		// zero.
		if (dx == 0 && dy == 0) {
			return c;
		}
		// The smaller factor is the edge hit first, and the cap at 1 leaves a point inside the box
		// as it is. Example: centre (0,0), width 100, height 40 and point (100,10) give sx 0.5, sy
		// 2 and the point (50,5); point (10,5) gives s 1.
		double sx = dx == 0 ? Double.MAX_VALUE : (r.getWidth() / 2) / Math.abs(dx);
		double sy = dy == 0 ? Double.MAX_VALUE : (r.getHeight() / 2) / Math.abs(dy);
		double s = Math.min(1, Math.min(sx, sy));
		return new Point2(c.getX() + dx * s, c.getY() + dy * s);
	}

	/**
	 * Paints the line with its arrow head.
	 * 
	 * @param context where to paint
	 * @param highlighted whether to paint it highlighted
	 */
	public void paint(DrawingContext context, boolean highlighted) {
		paint(context, highlighted ? HIGHLIGHT : COLOR, highlighted ? 2 : 1);
	}

	/**
	 * Paints the line with its arrow head in a colour.
	 * 
	 * @param context where to paint
	 * @param color the colour
	 * @param width the line width in pixels
	 */
	public void paint(DrawingContext context, PrimitiveRGB color, int width) {
		// A missing or disabled context paints nothing, and so does a route that is null or has
		// fewer than two points.
		if (context == null || !context.isEnabled()) {
			return;
		}
		Point2[] points = getRoute(context);
		if (points == null || points.length < 2) {
			return;
		}
		boolean dashed = kind == Kind.IMPLEMENTATION || kind == Kind.CALL;
		Point2 tip = points[points.length - 1];
		Point2 from = points[points.length - 2];
		double dx = tip.getX() - from.getX();
		double dy = tip.getY() - from.getY();
		double length = Math.hypot(dx, dy);
		// The head follows the last segment only; if that segment has zero length, nothing is
		// painted at all, not even the shaft.
		if (length == 0) {
			return;
		}
		double ux = dx / length;
		double uy = dy / length;
		// The head is HEAD long but never longer than the last segment, and as wide as it is long.
		// Example: from (0,0) to tip (100,0) gives base (90,0), left (90,5) and right (90,-5).
		double head = Math.min(HEAD, length);
		Point2 base = new Point2(tip.getX() - ux * head, tip.getY() - uy * head);
		Point2 left = new Point2(base.getX() - uy * head / 2, base.getY() + ux * head / 2);
		Point2 right = new Point2(base.getX() + uy * head / 2, base.getY() - ux * head / 2);

		Point2[] shaft = Arrays.copyOf(points, points.length);
		if (kind == Kind.INHERITANCE || kind == Kind.IMPLEMENTATION) {
			// the shaft ends at the base of the triangle
			shaft[shaft.length - 1] = base;
		}
		context.drawPolyline(shaft, width, dashed, color, 255);
		switch (kind) {
		case INHERITANCE:
		case IMPLEMENTATION:
			Point2[] triangle = { tip, left, right };
			// The white fill goes first and the outline in the line colour over it, so the
			// triangle looks hollow.
			context.fillPolygon(triangle, HEAD_FILL, 255);
			context.drawPolygon(triangle, width, color, 255);
			break;
		case ASSOCIATION:
			context.drawPolyline(new Point2[] { left, tip, right }, width, false, color, 255);
			break;
		case CALL:
			context.fillPolygon(new Point2[] { tip, left, right }, color, 255);
			break;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Line)) {
			return false;
		}
		Line l = (Line) o;
		return l.source == source && l.target == target && l.kind == kind;
	}

	@Override
	public int hashCode() {
		// identityHashCode matches the reference comparison in equals, so lines that are equal
		// always hash alike.
		return (System.identityHashCode(source) * 31 + System.identityHashCode(target)) * 31 + kind.hashCode();
	}

	@Override
	public String toString() {
		return kind + ": " + source + " -> " + target;
	}
}
