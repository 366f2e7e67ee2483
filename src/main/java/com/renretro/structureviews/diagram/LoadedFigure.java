/*
 * Pairs a type read from a diagram file, which is null when the type was not found, with a Bounds
 * holding the saved position of its figure. Bounds turns that position into a region of default
 * size for the next layout to fill in. Instances come from subclasses such as TypePosition, since
 * the constructor is protected.
 */
package com.renretro.structureviews.diagram;

import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.model.common.members.IModelType;

/**
 * A type read from a diagram file together with the place of its figure, from which the figure is created again.
 */
public class LoadedFigure {

	/** The type of the figure; null if the type was not found. */
	public final IModelType type;

	/** The place of the figure. */
	public final Bounds bounds;

	/**
	 * Creates a loaded figure of the given type at the given position.
	 */
	protected LoadedFigure(IModelType type, Point2 position) {
		this.type = type;
		// Bounds keeps the given Point2 reference as its position.
		this.bounds = new Bounds(position);
	}

	/**
	 * The place of a loaded figure: its saved position; its size comes from the next layout.
	 */
	public static final class Bounds {

		/** The saved position of the figure, in diagram coordinates. */
		public final Point2 position;

		Bounds(Point2 position) {
			this.position = position;
		}

		/**
		 * The region of the figure: it starts at the saved position and has no size yet.
		 */
		public Region getRegion() {
			// A new Region is built on every call from the saved position and Size.DEFAULT.
			return new Region(position, Size.DEFAULT);
		}
	}
}
