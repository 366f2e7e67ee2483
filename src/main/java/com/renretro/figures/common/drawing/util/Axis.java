/*
 * Two values that tell horizontal line segments from vertical ones.
 */
package com.renretro.figures.common.drawing.util;

/**
 * The axis a line segment runs along.
 */
public enum Axis {
	HORIZONTAL, VERTICAL
}
