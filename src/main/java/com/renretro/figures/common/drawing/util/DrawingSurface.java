package com.renretro.figures.common.drawing.util;

/**
 * The control a diagram is shown on, as far as laying out is concerned: it
 * measures text for a viewport. Drawing states made for it measure through it.
 */
public interface DrawingSurface extends DrawingContext {

	/**
	 * Measures a text as it is shown in a viewport.
	 * @param text the text
	 * @param fontSize the font size relative to the base font
	 * @param bold whether bold
	 * @param italic whether italic
	 * @param viewport the viewport whose zoom and font apply
	 * @return the extent of the text in diagram units.
	 */
	Size measureText(String text, int fontSize, boolean bold, boolean italic, Viewport viewport);

	/** @return the viewport the surface shows now (its base font is the diagram's). */
	Viewport getViewport();
}
