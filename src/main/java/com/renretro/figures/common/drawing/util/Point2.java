/*
 * Value type used throughout the drawing code: every operation returns a new point, and offset is
 * the single step the translating methods build on. deltaTo and minus give opposite vectors as
 * Dimension2 values.
 */
package com.renretro.figures.common.drawing.util;

/**
 * An immutable point with double coordinates, in diagram or control
 * coordinates depending on where it is used (y points down).
 */
public final class Point2 {

	/** The point (0,0). */
	public static final Point2 ORIGIN = new Point2(0, 0);

	private final double x;
	private final double y;

	/**
	 * Creates a point.
	 * @param x the x coordinate
	 * @param y the y coordinate
	 */
	public Point2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** @return the x coordinate. */
	public double getX() {
		return x;
	}

	/** @return the y coordinate. */
	public double getY() {
		return y;
	}

	/** @return this point moved by (dx, dy). */
	public Point2 offset(double dx, double dy) {
		// Never changes this point, so ORIGIN and shared points stay fixed.
		return new Point2(x + dx, y + dy);
	}

	/** @return this point moved by the given size. */
	public Point2 translate(Dimension2 d) {
		return offset(d.getWidth(), d.getHeight());
	}

	/** @return this point moved by the given size. */
	public Point2 add(Size2 d) {
		return offset(d.getWidth(), d.getHeight());
	}

	/** @return this point moved by the offset of the given change. */
	public Point2 offsetBy(ViewportChange change) {
		return offset(change.getDx(), change.getDy());
	}

	/** @return the Euclidean distance to p. */
	public double distanceTo(Point2 p) {
		// Math.hypot avoids overflow of the squared differences for very large coordinates.
		return Math.hypot(p.x - x, p.y - y);
	}

	/** @return the vector from this point to p (p - this). */
	public Dimension2 deltaTo(Point2 p) {
		// Example: from (1,2) to (4,6) gives (3,4); minus on the same points gives (-3,-4).
		return new Dimension2(p.x - x, p.y - y);
	}

	/** @return the vector from p to this point (this - p). */
	public Dimension2 minus(Point2 p) {
		return new Dimension2(x - p.x, y - p.y);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Point2))
			return false;
		Point2 p = (Point2) o;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
		// Double.hashCode, so equal points hash alike.
		return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}
}
