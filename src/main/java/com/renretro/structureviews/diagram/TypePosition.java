/*
 * A loaded figure named as a type with the saved position of its figure; it adds nothing to
 * LoadedFigure except a public constructor.
 */
package com.renretro.structureviews.diagram;

import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.model.common.members.IModelType;

/**
 * A type of a diagram file and the saved position of its figure.
 */
public class TypePosition extends LoadedFigure {

	/**
	 * Creates the position of a type.
	 */
	public TypePosition(IModelType type, Point2 position) {
		super(type, position);
	}
}
