/*
 * Exposes toPixel as an alias that forwards to MathUtil.round, so rounding stays the same
 * everywhere.
 */
package com.renretro.figures.common.util;

/**
 * Rounds a double length or coordinate to an int (see {@link MathUtil}).
 */
public final class Coordinates {

	private Coordinates() {
	}

	/** @return v rounded to the nearest int (halves up). */
	public static int toPixel(double v) {
		return MathUtil.round(v);
	}
}
