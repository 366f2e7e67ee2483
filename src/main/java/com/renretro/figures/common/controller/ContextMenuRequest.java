/*
 * Creates the request that lets the element under the pointer fill a context menu. The menu comes
 * with the request, and toggle is always false.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Viewport;

/**
 * The context menu is about to show: the element under the pointer fills it through the provider.
 */
public class ContextMenuRequest extends ControllerRequest {

	/** The menu to fill. */
	public final ContextMenuProvider menu;

	/**
	 * Creates the request.
	 */
	public ContextMenuRequest(Point2 controlPoint, Viewport viewport, ContextMenuProvider menu, DrawingState region) {
		// Toggle is fixed to false because opening a menu never changes the selection mode.
		super(controlPoint, viewport, false, region);
		this.menu = menu;
	}
}
