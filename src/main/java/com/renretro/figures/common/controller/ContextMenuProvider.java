package com.renretro.figures.common.controller;

/**
 * A context menu that the element under the pointer fills.
 */
public interface ContextMenuProvider {

	/**
	 * Adds the actions for the element.
	 * @param element a figure, a member row, a type box, a line or a model type
	 */
	void fillContextMenu(Object element);
}
