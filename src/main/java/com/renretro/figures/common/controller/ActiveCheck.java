/*
 * A message visited on each figure that checks whether the figure still matches its type, setting
 * active when it does not. Only member counts are compared, so a type whose members change without
 * changing either count passes the check.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.messages.Message;
import com.renretro.model.common.members.IModelType;

/**
 * Asks the figures, when the diagram gains the focus, whether one of them needs a new layout because its type
 * changed meanwhile (it is gone, or it has other fields or methods than the figure shows).
 */
public class ActiveCheck extends Message {

	/** Set by a figure that needs a new layout. */
	public boolean active;

	/**
	 * Figures without a model are skipped.
	 */
	@Override
	public void visit(Figure figure) {
		IModelType type = figure.getModel();
		if (type == null) {
			return;
		}
		boolean changed;
		if (type.exists()) {
			// For example, a type with 3 fields shown by a figure with 2 field rows counts as
			// changed.
			changed = type.getFields().size() != figure.getFieldRows().size()
					|| type.getMethods().size() != figure.getMethodRows().size();
		} else {
			// gone since the figure was built: it still shows the members
			changed = !figure.getFieldRows().isEmpty() || !figure.getMethodRows().isEmpty();
		}
		if (changed) {
			// Also marks the message as handled once one figure needs a new layout.
			active = true;
			handled = true;
		}
	}
}
