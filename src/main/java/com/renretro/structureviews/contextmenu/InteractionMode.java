package com.renretro.structureviews.contextmenu;

/**
 * The mode of the {@link DiagramInputHandler}: what a press, a move and a release currently mean.
 */
enum InteractionMode {
	/** Nothing in progress; a press goes to the figures. */
	IDLE,
	/** Hand scroll mode is on; a press starts scrolling. */
	HAND_ARMED,
	/** Scrolling with the hand in hand scroll mode. */
	HAND_SCROLLING,
	/** Scrolling with alt held. */
	PANNING,
	/** Type-to-search. */
	SEARCHING,
	/** A rubber band from empty space. */
	CREATING,
	/** A zoom rectangle (shift-drag). */
	RESIZING,
	/** A figure is dragged. */
	MOVING,
	/** The interaction was cancelled; the release is ignored. */
	ABORTED,
	/** The next press starts a zoom rectangle. */
	DEACTIVATED
}
