/*
 * The two states a drag tool moves between: IDLE when nothing is dragged, DRAGGING while its
 * figure is.
 */
package com.renretro.structureviews.diagram;

/**
 * The state of a {@link DiagramDragTool}: idle, or dragging its figure.
 */
enum DragState {
	IDLE, DRAGGING
}
