/*
 * Completes GcCanvas with a theme and fonts. The theme is whatever getLayout returns, which is
 * null here, so text is measured on the GC unless a subclass supplies a layout. Fonts come from
 * SWTResourceManager, which keeps them by name, size and style, so repeated requests reuse one
 * font.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.figures.common.drawing.util.DiagramLayout;
import com.renretro.figures.common.drawing.util.ScaleTransform;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.drawing.util.Theme;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;

/**
 * A {@link GcCanvas} painting on a device other than the screen (a printer
 * page), scaled by a {@link ScaleTransform} and painting a
 * {@link DiagramLayout}.
 */
public abstract class SwtCanvas extends GcCanvas {

	/**
	 * Creates a canvas.
	 * @param gc the graphics context to paint with
	 * @param device the device of the context
	 * @param scale the mapping from model to device units
	 * @param zoom an extra scale factor (0 or 1: none)
	 * @param canvasSize the size of the device area, or null
	 * @param highContrast whether the canvas paints for a high-contrast target
	 */
	protected SwtCanvas(GC gc, Device device, ScaleTransform scale, double zoom, Size canvasSize,
			boolean highContrast) {
		super(gc, device, scale, zoom, canvasSize, highContrast);
	}

	/** @return the layout this canvas paints, or null. */
	public DiagramLayout getLayout() {
		return null;
	}

	@Override
	public Theme getTheme() {
		return getLayout();
	}

	@Override
	protected Font createFont(int size, boolean bold, boolean italic) {
		// createFont and getFont both end in the resource manager, so no font is made per call and
		// this canvas disposes none; fontName is null when the style was.
		return getFont(size, bold, italic);
	}

	@Override
	protected Font getFont(int size, boolean bold, boolean italic) {
		return com.swtdesigner.SWTResourceManager.getFont(fontName, size, fontStyle(bold, italic));
	}
}
