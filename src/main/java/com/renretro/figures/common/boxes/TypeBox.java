package com.renretro.figures.common.boxes;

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
		super(row, row.canvas);
		this.reference = reference;
	}

	/**
	 * @return the row this box is part of
	 */
	public ElementFigure getRow() {
		return (ElementFigure) owner;
	}

	@Override
	public IModelType getModelType() {
		return owner.getModelType();
	}

	@Override
	public Object getSelectableElement() {
		return getRow().getSelectableElement();
	}
}
