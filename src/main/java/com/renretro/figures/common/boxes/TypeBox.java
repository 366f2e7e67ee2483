/*
 * The box inside a member row that shows a declared type. Hit testing lets it be a target only
 * when the reference names a model type; otherwise the click falls through to the row. Its model
 * type and selectable element both come from the row.
 */
package com.renretro.figures.common.boxes;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.members.ModelTypeReference;

/**
 * The part of a member row that shows the declared type of the field or method; its context menu adds, reveals
 * or opens the type.
 */
public class TypeBox extends FigureBox {

	/** the declared type shown */
	public final ModelTypeReference reference;

	/**
	 * @param row the row of the field or method
	 * @param reference its declared type
	 */
	public TypeBox(ElementFigure row, ModelTypeReference reference) {
		// The row's canvas is reused, so this box always sits on the same canvas as its row.
		super(row, row.canvas);
		this.reference = reference;
	}

	/**
	 * @return the row this box is part of
	 */
	public ElementFigure getRow() {
		// The cast holds because the only constructor takes an ElementFigure as owner.
		return (ElementFigure) owner;
	}

	/**
	 * A type box whose type is none of the model (e.g. a primitive type) is no target of its own: the row is hit.
	 */
	@Override
	public FigureBox hitTest(Point2 point, DrawingState state) {
		// Returning null makes the row's child loop move on, so the row itself becomes the hit.
		return reference.getContainedType() == null ? null : super.hitTest(point, state);
	}

	@Override
	public IModelType getModelType() {
		// Delegates to the row, which gives the type of the figure that holds the row.
		return owner.getModelType();
	}

	@Override
	public Object getSelectableElement() {
		// Selecting a type box selects the same element as its row.
		return getRow().getSelectableElement();
	}
}
