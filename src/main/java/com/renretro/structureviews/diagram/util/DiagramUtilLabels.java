/*
 * Groups identity text look-ups, each returning its argument, with toRectangle, which turns a
 * Region with double bounds into an SWT Rectangle of whole pixels.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.util.MathUtil;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Text look-ups of the diagram utilities (each returns its argument) and the
 * conversion of regions to SWT rectangles.
 */
public final class DiagramUtilLabels {

	private DiagramUtilLabels() {
	}

	/** @return the text. */
	public static String $(String s) {
		return s;
	}

	/** @return the text. */
	public static String decode(String s) {
		return s;
	}

	/** @return the text. */
	public static String decodeString(String s) {
		return s;
	}

	/** @return the text. */
	public static String getString(String s) {
		return s;
	}

	/** @return the text. */
	public static String localize(String s) {
		return s;
	}

	/** @return the text. */
	public static String text(String s) {
		return s;
	}

	/** @return the text. */
	public static String unscramble(String s) {
		return s;
	}

	/** @return the SWT rectangle of a region, rounded to whole pixels. */
	public static Rectangle toRectangle(Region r) {
		// Both corners are rounded before the size is taken, so the width is round(maxX) minus
		// round(minX). A region from 0.4 to 10.6 gives x 0 and width 11, and two regions that
		// touch still touch after rounding.
		int x = MathUtil.round(r.getMinX());
		int y = MathUtil.round(r.getMinY());
		return new Rectangle(x, y, MathUtil.round(r.getMaxX()) - x, MathUtil.round(r.getMaxY()) - y);
	}
}
