/*
 * Carries the drop that ends a drag. The pointer point and drawing state go to the base event, and
 * the translator turns that point into the move of the dragged figures. Each figure that accepts
 * the drop registers itself through release, so the sender can later read which figures were
 * dropped.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;

import java.util.ArrayList;
import java.util.List;

/**
 * The release that ends a drag; the dragged figures move by the offset its translator gives.
 */
public class DragEndEvent extends ControllerEvent {

	/**
	 * Built from the drag's start point in diagram coordinates, so translate(point) yields the
	 * whole-unit move for the drop.
	 */
	private final DragTranslator translator;

	private final List<Figure> released = new ArrayList<Figure>();

	/**
	 * Creates the event.
	 * @param point the pointer position in diagram coordinates
	 * @param region the drawing state
	 * @param translator the translator from the start of the drag, in diagram coordinates
	 */
	public DragEndEvent(Point2 point, DrawingState region, DragTranslator translator) {
		super(point, region);
		this.translator = translator;
	}

	/**
	 * @return the translator from the start of the drag, in diagram coordinates
	 */
	public DragTranslator getTranslator() {
		return translator;
	}

	/**
	 * Tells that a figure was dropped with this event.
	 * @param figure the figure
	 */
	public void release(Figure figure) {
		// Duplicates are kept: a figure released twice appears twice in the list.
		released.add(figure);
	}

	/**
	 * @return the figures dropped with this event so far (a live list: figures dropped later join it)
	 */
	public List<Figure> getReleased() {
		return released;
	}

	/**
	 * @return whether a figure was dropped with this event
	 */
	public boolean isReleased() {
		// True after the first release call, and it stays true because nothing removes figures
		// from the list.
		return !released.isEmpty();
	}
}
