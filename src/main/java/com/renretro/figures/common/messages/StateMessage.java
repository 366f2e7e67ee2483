/*
 * Runs one loading step on each figure it reaches, chosen by its kind. Each message carries a
 * single step, so reset, resolve and refresh take three messages. visit itself never reads the
 * root.
 */
package com.renretro.figures.common.messages;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.root.FigureRoot;

/**
 * Sent after the diagram was (re)loaded: the figures reset, resolve their model again and refresh their rows.
 */
public class StateMessage extends Message {

	/** the step asked for */
	public final MessageKind kind;

	/** the canvas holding the figures */
	public final FigureRoot root;

	/**
	 * @param kind the step asked for
	 * @param root the canvas holding the figures
	 */
	public StateMessage(MessageKind kind, FigureRoot root) {
		this.kind = kind;
		this.root = root;
	}

	@Override
	public void visit(Figure figure) {
		switch (kind) {
		case RESET:
			figure.reset();
			break;
		case RESOLVE:
			figure.resolve();
			break;
		case REFRESH:
			figure.refresh();
			break;
		}
	}
}
