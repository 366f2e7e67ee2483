/*
 * Directed line between two points. turn and normal build perpendiculars of the same length from
 * the start or the end by rotating the direction vector (dx,dy) a quarter turn. angle measures the
 * direction back from end to start with y flipped, and the static helpers interpolate along a line
 * and intersect two infinite lines.
 */
package com.renretro.figures.common.drawing.util;

/**
 * A directed straight line from a start point to an end point, with the
 * geometry that line routing needs (perpendiculars, angle, intersection).
 */
public class Line2 {

	private final Point2 start;
	private final Point2 end;

	/**
	 * Creates a line.
	 * @param start the start point
	 * @param end the end point
	 */
	public Line2(Point2 start, Point2 end) {
		this.start = start;
		this.end = end;
	}

	/** @return the start point. */
	public Point2 start() {
		return start;
	}

	/** @return the end point. */
	public Point2 end() {
		return end;
	}

	/**
	 * @param anchor START for a quarter turn clockwise on screen, END for
	 *            counter-clockwise
	 * @return the line of the same length from the start point, perpendicular
	 *         to this one.
	 */
	public Line2 turn(Anchor anchor) {
		double dx = end.getX() - start.getX();
		double dy = end.getY() - start.getY();
		// Example: direction (1,0) with START gives (0,-1), pointing up on screen; END gives
		// (0,1).
		if (anchor == Anchor.START)
			return new Line2(start, start.offset(dy, -dx));
		return new Line2(start, start.offset(-dy, dx));
	}

	/**
	 * @param anchor START for a quarter turn counter-clockwise on screen, END
	 *            for clockwise
	 * @return the line of the same length from the end point, perpendicular to
	 *         this one.
	 */
	public Line2 normal(Anchor anchor) {
		double dx = end.getX() - start.getX();
		double dy = end.getY() - start.getY();
		// Example: direction (1,0) with START gives (0,1) from the end, pointing down on screen;
		// END gives (0,-1).
		if (anchor == Anchor.START)
			return new Line2(end, end.offset(-dy, dx));
		return new Line2(end, end.offset(dy, -dx));
	}

	/**
	 * @return the angle of the direction from the end point to the start
	 *         point, counter-clockwise on screen, in [0, 2&pi;).
	 */
	public double angle() {
		// The y difference is negated because screen y points down: start (0,10) and end (0,0)
		// give atan2(-10,0) = -π/2, which is lifted to 3π/2.
		double a = Math.atan2(-(start.getY() - end.getY()), start.getX() - end.getX());
		// atan2 can return negative angles down to -π; adding 2π maps them into [0, 2π).
		if (a < 0)
			a += 2 * Math.PI;
		return a;
	}

	/** @return the length of the line. */
	public double length() {
		return start.distanceTo(end);
	}

	/**
	 * @return the point at the given distance from <code>from</code> in the
	 *         direction of <code>towards</code>.
	 */
	public static Point2 pointAt(Point2 from, Point2 towards, double distance) {
		double length = from.distanceTo(towards);
		// Equal points have no direction; returning from avoids a division by zero.
		if (length == 0)
			return from;
		// A distance beyond the length or below zero extrapolates past towards or behind from.
		double f = distance / length;
		return new Point2(from.getX() + (towards.getX() - from.getX()) * f,
				from.getY() + (towards.getY() - from.getY()) * f);
	}

	/**
	 * @return the intersection of the two infinite lines through the given
	 *         lines, or null if they are parallel.
	 */
	public static Point2 intersection(Line2 a, Line2 b) {
		double x1 = a.start.getX(), y1 = a.start.getY(), x2 = a.end.getX(), y2 = a.end.getY();
		double x3 = b.start.getX(), y3 = b.start.getY(), x4 = b.end.getX(), y4 = b.end.getY();
		// d is zero when the directions are parallel, including coincident lines, or when one line
		// has equal points.
		double d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
		if (d == 0)
			return null;
		// p and q are the cross products of each line's points. Example: (0,0)-(2,2) with
		// (0,2)-(2,0) gives d = -8, p = 0, q = -4 and the point (1,1).
		double p = x1 * y2 - y1 * x2;
		double q = x3 * y4 - y3 * x4;
		return new Point2((p * (x3 - x4) - (x1 - x2) * q) / d, (p * (y3 - y4) - (y1 - y2) * q) / d);
	}
}
