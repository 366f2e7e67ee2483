/*
 * Four screen directions; since y grows downward, DOWN means increasing y.
 */
package com.renretro.figures.common.drawing.util;

/**
 * The direction a line segment points to (y points down).
 */
public enum Direction {
	UP, DOWN, LEFT, RIGHT
}
