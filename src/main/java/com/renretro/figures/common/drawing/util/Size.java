/*
 * Width and height with an optional placement. The location stays null unless the Point2
 * constructor gives one, and getLocation then reports ORIGIN. Sizes derived through enlarge carry
 * no location, and equality and hashing look only at the two extents.
 */
package com.renretro.figures.common.drawing.util;

/**
 * An immutable width and height, in diagram or control units depending on
 * where it is used.
 */
public class Size {

	/** A zero size. */
	public static final Size DEFAULT = new Size(0, 0);

	private final double width;
	private final double height;
	/**
	 * Null for sizes made from numbers; read it through getLocation rather than directly.
	 */
	private final Point2 location;

	/**
	 * Creates a size.
	 * @param width the width
	 * @param height the height
	 */
	public Size(double width, double height) {
		this(width, height, null);
	}

	/**
	 * Creates a size placed at a location (e.g. a new figure's size, zero
	 * until laid out, at the point it is created at).
	 * @param extent the width (x) and height (y)
	 * @param location the location of the top left corner
	 */
	public Size(Point2 extent, Point2 location) {
		// The extent point's x becomes the width and its y the height.
		this(extent.getX(), extent.getY(), location);
	}

	private Size(double width, double height, Point2 location) {
		this.width = width;
		this.height = height;
		this.location = location;
	}

	/** @return the width. */
	public double getWidth() {
		return width;
	}

	/** @return the height. */
	public double getHeight() {
		return height;
	}

	/** @return the width. */
	public double width() {
		return width;
	}

	/** @return the height. */
	public double height() {
		return height;
	}

	/** @return this size grown by the given amount in both directions. */
	public Size enlarge(double amount) {
		// The amount is added once per dimension, not per side: 10x5 enlarged by 2 is 12x7.
		return new Size(width + amount, height + amount);
	}

	/** @return the location this size is placed at (the origin if none). */
	public Point2 getLocation() {
		return location == null ? Point2.ORIGIN : location;
	}

	/** @return the region of this size at its location. */
	public Region getRegion() {
		// Example: extent (30,20) at (5,5) gives the region (5,5) 30x20; without a location the
		// region starts at (0,0).
		return new Region(getLocation(), this);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Size))
			return false;
		Size s = (Size) o;
		// Location is ignored, so two sizes at different places are equal.
		return Double.compare(width, s.width) == 0 && Double.compare(height, s.height) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(width) * 31 + Double.hashCode(height);
	}
}
