/*
 * Makes each top-level figure paint itself, leaving the figure to paint its nested ones. There are
 * two modes. With no type given, the selected pass decides between every figure and only the
 * selected ones. With a type given, only the figure of that model type paints, whatever its
 * selection.
 */
package com.renretro.figures.common.messages;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.drawing.util.Renderer;
import com.renretro.model.common.members.IModelType;

/**
 * Makes the figures paint their boxes. The canvas sends it twice: first for all figures (an export sends only
 * this pass), then for the selected ones again, so that these lie on top.
 */
public class PaintMessage extends Message {

	/** where to paint */
	public final DrawingContext context;

	/** true for the pass of the selected figures (painted again on top), false for all figures */
	public final boolean selectedPass;

	/** paint without the selection highlight */
	public final boolean hideSelection;

	/** paint the boxes only, without their text */
	public final boolean outlineOnly;

	/** when not null, only the figure of this type paints itself (in any pass) */
	public final IModelType only;

	/**
	 * @param context where to paint
	 * @param selectedPass true for the pass of the selected figures
	 * @param hideSelection paint without the selection highlight
	 * @param outlineOnly paint the boxes only, without their text
	 */
	public PaintMessage(DrawingContext context, boolean selectedPass, boolean hideSelection, boolean outlineOnly) {
		this.context = context;
		this.selectedPass = selectedPass;
		this.hideSelection = hideSelection;
		this.outlineOnly = outlineOnly;
		this.only = null;
	}

	/**
	 * Paints one figure only (e.g. the image of a dragged figure).
	 * 
	 * @param renderer where to paint
	 * @param only the type of the figure to paint
	 * @param hideSelection paint without the selection highlight
	 */
	public PaintMessage(Renderer renderer, IModelType only, boolean hideSelection) {
		// A Renderer is accepted as the drawing context here. The pass flag is false, the outline
		// flag is false, and the figure is chosen by model type alone.
		this.context = renderer;
		this.selectedPass = false;
		this.hideSelection = hideSelection;
		this.outlineOnly = false;
		this.only = only;
	}

	@Override
	public boolean reachesNested() {
		// a figure paints its nested figures inside its own box
		return false;
	}

	@Override
	public void visit(Figure figure) {
		// The early return keeps the selection test below from applying, so the chosen figure
		// paints whether it is selected or not.
		if (only != null) {
			if (only.equals(figure.getModelType())) {
				figure.paint(this);
			}
			return;
		}
		// Example: with selectedPass false every figure paints; with it true only the selected
		// figures paint again.
		if (!selectedPass || figure.isSelected()) {
			figure.paint(this);
		}
	}
}
