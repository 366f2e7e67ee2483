/*
 * Records which provider builds a context menu, which element filled it and the diagram point
 * where it opened; a null element marks empty canvas, where the canvas adds its own actions. All
 * fields are public and mutable.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.Point2;

/**
 * A context menu request: when no element was under the pointer, the canvas fills the menu with its own
 * actions.
 */
public class MenuResult extends ControllerResult {

	/** The menu. */
	public ContextMenuProvider owner;

	/** The element that filled the menu, or null (empty space). */
	public Object element;

	/** Where the menu was opened, in diagram coordinates. */
	public Point2 point;

	/**
	 * Creates the result.
	 * @param owner the menu
	 * @param element the element under the pointer, or null
	 * @param point where the menu was opened, in diagram coordinates
	 */
	public MenuResult(ContextMenuProvider owner, Object element, Point2 point) {
		this.owner = owner;
		this.element = element;
		this.point = point;
	}
}
