/*
 * Forwards round to MathUtil.round, so halves round up exactly as in MathUtil.
 */
package com.renretro.figures.common.util;

/**
 * Rounds a double length or coordinate to an int (see {@link MathUtil}).
 */
public final class NumberUtil {

	private NumberUtil() {
	}

	/** @return v rounded to the nearest int (halves up). */
	public static int round(double v) {
		return MathUtil.round(v);
	}
}
