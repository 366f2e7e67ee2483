/*
 * Two values that pick which end of a base line a derived line hangs from.
 */
package com.renretro.figures.common.drawing.util;

/**
 * The end of a line a derived line is anchored at.
 */
public enum Anchor {
	START, END
}
