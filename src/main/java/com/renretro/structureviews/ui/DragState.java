/*
 * Names the states a mouse drag in the overview passes through.
 */
package com.renretro.structureviews.ui;

/**
 * The state of a mouse drag in the overview.
 */
enum DragState {
	IDLE, PRESSED, PRESSED_OUTSIDE, DRAGGING
}
