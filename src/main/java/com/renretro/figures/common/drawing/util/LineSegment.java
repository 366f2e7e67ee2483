/*
 * Keeps two points in order and derives the length and, for horizontal or vertical segments, an
 * axis and a direction from the first point to the second. Degenerate segments count as orthogonal
 * but have neither axis nor direction, and equality depends on point order.
 */
package com.renretro.figures.common.drawing.util;

/**
 * A segment between two points of a routed line, with its axis and
 * direction when it is orthogonal.
 */
public class LineSegment {

	private final Point2 first;
	private final Point2 second;

	/**
	 * Creates a segment.
	 * @param first the first point
	 * @param second the second point
	 */
	public LineSegment(Point2 first, Point2 second) {
		this.first = first;
		this.second = second;
	}

	/** @return the first point. */
	public Point2 getFirstPoint() {
		return first;
	}

	/** @return the second point. */
	public Point2 getSecondPoint() {
		return second;
	}

	/** @return the Euclidean length. */
	public double getLength() {
		return first.distanceTo(second);
	}

	/** @return whether both points are equal. */
	public boolean isDegenerate() {
		return first.equals(second);
	}

	/** @return whether the segment is horizontal, vertical or degenerate. */
	public boolean isOrthogonal() {
		// True when either coordinate matches, so a zero-length segment passes as well.
		return first.getX() == second.getX() || first.getY() == second.getY();
	}

	/** @return the axis of an orthogonal segment, null if degenerate or oblique. */
	public Axis getAxis() {
		// Checked first because equal points would otherwise match the vertical test below.
		if (isDegenerate())
			return null;
		if (first.getX() == second.getX())
			return Axis.VERTICAL;
		if (first.getY() == second.getY())
			return Axis.HORIZONTAL;
		return null;
	}

	/** @return the direction from the first to the second point of an orthogonal segment, null otherwise. */
	public Direction getDirection() {
		Axis axis = getAxis();
		// y points down, so a smaller second y means UP: (0,5) to (0,2) is UP.
		if (axis == Axis.VERTICAL)
			return second.getY() < first.getY() ? Direction.UP : Direction.DOWN;
		if (axis == Axis.HORIZONTAL)
			return second.getX() < first.getX() ? Direction.LEFT : Direction.RIGHT;
		return null;
	}

	/** @return the segment with its points swapped. */
	public LineSegment reversed() {
		return new LineSegment(second, first);
	}

	@Override
	public boolean equals(Object o) {
		// Order matters: a segment and its reversed copy are not equal.
		if (!(o instanceof LineSegment))
			return false;
		LineSegment s = (LineSegment) o;
		return first.equals(s.first) && second.equals(s.second);
	}

	@Override
	public int hashCode() {
		// Order-sensitive in the same way as equals, so swapped points usually hash differently.
		return first.hashCode() * 31 + second.hashCode();
	}
}
