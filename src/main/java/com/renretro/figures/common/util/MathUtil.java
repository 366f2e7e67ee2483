/*
 * Rounds doubles to int by adding one half and taking the floor; toInt is an alias.
 */
package com.renretro.figures.common.util;

/**
 * Rounds diagram coordinates (doubles) to whole pixels.
 */
public final class MathUtil {

	private MathUtil() {
	}

	/** @return v rounded to the nearest int (halves up). */
	public static int round(double v) {
		// Halves round toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
		return (int) Math.floor(v + 0.5);
	}

	/** @return v rounded to the nearest int (halves up). */
	public static int toInt(double v) {
		return round(v);
	}
}
