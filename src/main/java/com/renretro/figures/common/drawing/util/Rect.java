/*
 * Holds left, top, width and height and derives every edge, corner and size from them; all
 * operations return new objects. The far edges are x+width and y+height, and nothing orders or
 * checks the values, so a negative width makes getMaxX smaller than getMinX. Containment, nearness
 * and overlap tests include the edges, and equality compares the four numbers through
 * Double.compare.
 */
package com.renretro.figures.common.drawing.util;

/**
 * An immutable axis-aligned rectangle with double coordinates (y points
 * down); the base of all rectangle types of the drawing layer.
 */
public class Rect {

	private final double x;
	private final double y;
	private final double width;
	private final double height;

	/**
	 * Creates a rectangle.
	 * @param x the left edge
	 * @param y the top edge
	 * @param width the width
	 * @param height the height
	 */
	public Rect(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Creates a rectangle.
	 * @param origin the top left corner
	 * @param size the size
	 */
	public Rect(Point2 origin, Size size) {
		// Only the size's width and height are used; a location held by the Size is ignored.
		this(origin.getX(), origin.getY(), size.getWidth(), size.getHeight());
	}

	/** @return the left edge. */
	public double getX() {
		return x;
	}

	/** @return the top edge. */
	public double getY() {
		return y;
	}

	/** @return the width. */
	public double getWidth() {
		return width;
	}

	/** @return the height. */
	public double getHeight() {
		return height;
	}

	/** @return the left edge. */
	public double getMinX() {
		return x;
	}

	/** @return the right edge. */
	public double getMaxX() {
		return x + width;
	}

	/** @return the top edge. */
	public double getMinY() {
		return y;
	}

	/** @return the bottom edge. */
	public double getMaxY() {
		return y + height;
	}

	/** @return the top left corner. */
	public Point2 getOrigin() {
		// A new point on each call; the aliases origin and getTopLeft return equal but distinct
		// objects.
		return new Point2(x, y);
	}

	/** @return the top left corner. */
	public Point2 origin() {
		return getOrigin();
	}

	/** @return the top left corner. */
	public Point2 getTopLeft() {
		return getOrigin();
	}

	/** @return the bottom right corner. */
	public Point2 getBottomRight() {
		return new Point2(x + width, y + height);
	}

	/** @return the centre point. */
	public Point2 getCenter() {
		// Example: (10,20) sized 30x40 gives the centre (25,40).
		return new Point2(x + width / 2, y + height / 2);
	}

	/** @return the size. */
	public Dimension2 getSize() {
		return new Dimension2(width, height);
	}

	/** @return the size. */
	public Dimension2 size() {
		return getSize();
	}

	/** @return the area. */
	public double getArea() {
		return width * height;
	}

	/** @return this rectangle grown by the margin on every side. */
	public Rect expand(double margin) {
		// Example: (10,10) 20x20 with margin 5 gives (5,5) 30x30; a negative margin shrinks the
		// rectangle and can make its width negative.
		return new Rect(x - margin, y - margin, width + 2 * margin, height + 2 * margin);
	}

	/** @return the smallest rectangle containing this one and r. */
	public Rect union(Rect r) {
		// Example: (0,0) 10x10 and (5,5) 10x10 give (0,0) 15x15; the extent follows the larger
		// right and bottom edges.
		double minX = Math.min(x, r.x);
		double minY = Math.min(y, r.y);
		return new Rect(minX, minY, Math.max(getMaxX(), r.getMaxX()) - minX,
				Math.max(getMaxY(), r.getMaxY()) - minY);
	}

	/** @return whether r lies completely inside this rectangle. */
	public boolean contains(Rect r) {
		// A rectangle always contains itself because every comparison is inclusive.
		return r.x >= x && r.y >= y && r.getMaxX() <= getMaxX() && r.getMaxY() <= getMaxY();
	}

	/** @return whether p lies inside this rectangle (edges included). */
	public boolean contains(Point2 p) {
		return p.getX() >= x && p.getY() >= y && p.getX() <= getMaxX() && p.getY() <= getMaxY();
	}

	/** @return whether p lies inside this rectangle or within 3 units of it. */
	public boolean isNear(Point2 p) {
		// The 3-unit margin is in the rectangle's own units, diagram or pixels, whichever the
		// caller holds.
		return expand(3).contains(p);
	}

	/** @return whether this rectangle and r overlap. */
	public boolean intersects(Rect r) {
		// Rectangles that only touch along an edge or at a corner count as overlapping.
		return r.x <= getMaxX() && r.getMaxX() >= x && r.y <= getMaxY() && r.getMaxY() >= y;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Rect))
			return false;
		Rect r = (Rect) o;
		// Only instanceof Rect is checked, so a Region and a Rect with the same numbers are equal.
		return Double.compare(x, r.x) == 0 && Double.compare(y, r.y) == 0
				&& Double.compare(width, r.width) == 0 && Double.compare(height, r.height) == 0;
	}

	@Override
	public int hashCode() {
		return ((Double.hashCode(x) * 31 + Double.hashCode(y)) * 31 + Double.hashCode(width)) * 31
				+ Double.hashCode(height);
	}
}
