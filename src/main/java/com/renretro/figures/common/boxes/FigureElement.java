package com.renretro.figures.common.boxes;

/**
 * A node of the figure tree: a type figure, a nested figure, a member row or a type box.
 */
public interface FigureElement {
}
