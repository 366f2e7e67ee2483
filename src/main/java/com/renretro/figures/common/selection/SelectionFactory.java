/*
 * Turns figures, member rows and model elements into Selection instances, and maps a selection
 * back to the boxes that display it. Every create variant leads to create(Collection), which swaps
 * each FigureBox for its selectable element, drops nulls and leaves removing repeats to the
 * Selection constructor; the named variants only forward to it.
 */
package com.renretro.figures.common.selection;

import com.renretro.figures.common.boxes.ElementFigure;
import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.boxes.FigureBox;
import com.renretro.figures.common.root.FigureRoot;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Builds selections from figures, model types and members, and finds the figures of a selection on a canvas.
 */
public final class SelectionFactory {

	private SelectionFactory() {
	}

	/**
	 * Makes a selection of the given items: figures and rows stand for their model element, model elements for
	 * themselves; nulls and duplicates are left out.
	 * 
	 * @param items figures, rows, model types or members
	 * @return the selection
	 */
	public static Selection create(Collection<?> items) {
		// Null or empty input, and input whose items all map to null, yields the shared EMPTY
		// instance instead of a new empty selection.
		if (items == null || items.isEmpty()) {
			return Selection.EMPTY;
		}
		List<Object> elements = new ArrayList<Object>();
		for (Object item : items) {
			// Items that are not FigureBox instances are taken as model elements as they are.
			Object element = item instanceof FigureBox ? ((FigureBox) item).getSelectableElement() : item;
			if (element != null) {
				elements.add(element);
			}
		}
		return elements.isEmpty() ? Selection.EMPTY : new Selection(elements);
	}

	/**
	 * @param selection a selection
	 * @return the same selection (selections are immutable)
	 */
	public static Selection create(Selection selection) {
		return selection == null ? Selection.EMPTY : selection;
	}

	/**
	 * @param figure a figure or member row
	 * @return the selection of its model element
	 */
	public static Selection create(ElementFigure figure) {
		return create(Collections.singletonList(figure));
	}

	/**
	 * @see #create(Collection)
	 */
	public static Selection ofFigures(List<?> figures) {
		return create(figures);
	}

	/**
	 * @see #create(Collection)
	 */
	public static Selection forFigures(List<Figure> figures) {
		return create(figures);
	}

	/**
	 * @see #create(ElementFigure)
	 */
	public static Selection forFigure(Figure figure) {
		return create(figure);
	}

	/**
	 * @see #create(Collection)
	 */
	public static Selection forTypes(List<IModelType> types) {
		return create(types);
	}

	/**
	 * @see #create(Collection)
	 */
	public static Selection createSelection(List<IModelType> types) {
		return create(types);
	}

	/**
	 * @see #create(Collection)
	 */
	public static Selection fromFigures(List<IModelType> types) {
		return create(types);
	}

	/**
	 * Finds the boxes of the canvas (type figures, nested figures and member rows) that show the elements of a
	 * selection.
	 * 
	 * @param canvas the canvas
	 * @param selection the selection
	 * @return the boxes, in the order of the selection
	 */
	public static Iterable<FigureBox> ofCanvas(FigureRoot canvas, Selection selection) {
		List<FigureBox> result = new ArrayList<FigureBox>();
		// An empty selection returns before the canvas is read.
		if (selection == null || selection.isEmpty()) {
			return result;
		}
		// Flattens the canvas into one list in which each top figure is followed by the boxes
		// addAllBoxes adds for it, so an element shown in several places resolves to the first of
		// them in this order.
		List<FigureBox> all = new ArrayList<FigureBox>();
		for (Figure figure : canvas.getBoxes()) {
			all.add(figure);
			figure.addAllBoxes(all);
		}
		// Elements with no matching box are skipped, so the result may be shorter than the
		// selection; each element scans the whole list.
		for (Object element : selection.getElements()) {
			for (FigureBox box : all) {
				if (element.equals(box.getSelectableElement())) {
					result.add(box);
					break;
				}
			}
		}
		return result;
	}
}
