package com.renretro.structureviews.diagram;

import com.renretro.figures.common.drawing.util.Point2;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.events.MouseEvent;

/**
 * Empty default handlers for diagram mouse events.
 * Subclasses override only the methods they need.
 */
class DiagramMouseAdapter {

	void mouseDown(Point2 point, MouseEvent event) {}

	void mouseUp(Point2 point, MouseEvent event) {}

	void mouseDoubleClick(Point2 point, MouseEvent event) {}

	void mouseMove(Point2 point, MouseEvent event) {}

	void mouseEnter(Point2 point, MouseEvent event) {}

	void mouseExit(Point2 point, MouseEvent event) {}

	void activate() {}

	void deactivate() {}

	void fillContextMenu(Point2 point, IMenuManager manager) {}

	void reset() {}
}
