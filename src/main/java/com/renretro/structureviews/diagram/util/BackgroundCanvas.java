/*
 * Paints a diagram background onto an SWT GC. render covers the whole canvas in gray, then fills
 * the transformed dirty region in white on top of it. The theme, size and high-contrast flag are
 * kept here so that copyWith can build a sibling canvas on the same GC with a new style and theme.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.figures.common.drawing.util.Bounds;
import com.renretro.figures.common.drawing.util.DrawingCanvas;
import com.renretro.figures.common.drawing.util.Style;
import com.renretro.figures.common.drawing.util.Theme;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.model.common.util.PrimitiveRGB;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;

public class BackgroundCanvas extends GcCanvas {

	private final Size canvasSize;
	private final Theme theme;
	private final boolean highContrast;

	public BackgroundCanvas(final GC gc, final Device device,
			final Style style, final Theme theme,
			final Size canvasSize, final boolean highContrast) {
		super(gc, device, style, 0.0, null, highContrast);
		this.theme = theme;
		this.canvasSize = canvasSize;
		this.highContrast = highContrast;
	}
	
	@Override
	public Theme getTheme() {
		return theme;
	}
	
	public void render(final Bounds dirtyRegion) {
		// Map the dirty region through the canvas transform before it is converted to pixels for
		// the white fill.
		final Bounds area = getTransform().transform(
				dirtyRegion);

		final PrimitiveRGB c0 = new PrimitiveRGB(40, 40, 40);
		final PrimitiveRGB c1 = new PrimitiveRGB(100, 100, 100);
		// The gray fill is drawn first so that the white fill that follows covers the dirty
		// region, leaving gray only outside it.
		setColors(c0, c1, 60);
		getGC().fillRectangle(
				0,
				0,
				com.renretro.figures.common.util.Coordinates.toPixel(canvasSize.getWidth()),
				com.renretro.figures.common.util.Coordinates.toPixel(canvasSize.getHeight()));
		
		setColors(PrimitiveRGB.WHITE, PrimitiveRGB.WHITE, 255);
		getGC().fillRectangle(
				com.renretro.figures.common.util.Coordinates.toPixel(area.getX()),
				com.renretro.figures.common.util.Coordinates.toPixel(area.getY()),
				com.renretro.figures.common.util.Coordinates.toPixel(area.getWidth()),
				com.renretro.figures.common.util.Coordinates.toPixel(area.getHeight()));		
		
	}

	@Override
	protected Font createFont(final int size, final boolean bold, final boolean italic) {
		// Fonts are taken from SWTResourceManager, keyed by the inherited font name, size and
		// style, instead of being created here.
		return com.swtdesigner.SWTResourceManager.getFont(fontName, size, getFontStyle(bold, italic));
	}

	public DrawingCanvas copyWith(final Style newStyle,
			final Theme theTheme) {
		// The copy shares this canvas's GC, device, size and high-contrast flag; only the style
		// and theme change.
		return new BackgroundCanvas(getGC(),
				getDevice(), newStyle, theTheme,
				canvasSize, highContrast);
	}
}
