/*
 * Shared base of font factories: turns a size relative to a Style's base font into a point size
 * scaled by the zoom, makes the font through the subclass's createFont, and measures text on a GC
 * with it. getFont and textExtent both go through fontSize, so every font of one factory is scaled
 * the same way. Subclasses supply createFont and getLayer.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.figures.common.drawing.util.FontFactory;
import com.renretro.figures.common.drawing.util.Layer;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.drawing.util.Style;
import com.renretro.figures.common.util.MathUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Base of the font factories: makes the fonts for text of a size relative to
 * the base font of a {@link Style}, scaled by a zoom factor, and measures
 * text with them on a {@link GC}.
 */
public abstract class BaseFontFactory implements FontFactory {

	/** The context text is measured on. */
	protected final GC gc;

	/** The device fonts are made for. */
	protected final Device device;

	/** The base font. */
	protected final Style options;

	/** The factor font sizes are scaled by. */
	protected final double zoom;

	/** The size of the area drawn in, or null. */
	protected final Size size;

	/** Whether the factory makes fonts for printing. */
	protected final boolean printing;

	/** The base font name. */
	protected String fontName;

	/**
	 * Creates a factory.
	 * @param gc the context text is measured on
	 * @param device the device fonts are made for
	 * @param options the base font
	 * @param zoom the factor font sizes are scaled by (0: none)
	 * @param size the size of the area drawn in, or null
	 * @param printing whether the factory makes fonts for printing
	 */
	protected BaseFontFactory(GC gc, Device device, Style options, double zoom, Size size, boolean printing) {
		this.gc = gc;
		this.device = device;
		this.options = options;
		// Zero, negative and NaN factors all become 1.0, so a missing zoom gives unscaled fonts
		// rather than zero-sized ones.
		this.zoom = zoom > 0 ? zoom : 1.0;
		this.size = size;
		this.printing = printing;
		// With no Style the name stays null and fontSize counts the base size as 0.
		this.fontName = options == null ? null : options.getFontName();
	}

	/** @return the SWT style bits for bold and italic. */
	protected int getStyle(boolean bold, boolean italic) {
		// SWT.NORMAL is 0, so the OR gives BOLD, ITALIC, both together, or NORMAL.
		return (bold ? SWT.BOLD : SWT.NORMAL) | (italic ? SWT.ITALIC : SWT.NORMAL);
	}

	/**
	 * Makes a font.
	 * @param size the size in points
	 * @param bold whether bold
	 * @param italic whether italic
	 * @return the font.
	 */
	protected abstract Font createFont(int size, boolean bold, boolean italic);

	@Override
	public abstract Layer getLayer();

	/**
	 * @param delta the font size relative to the base font
	 * @return the font size in points, scaled by the zoom, at least 1.
	 */
	public int fontSize(int delta) {
		int base = options == null ? 0 : options.getFontSize();
		// Base 10, delta 2 and zoom 1.5 give 18 points; base 8 with delta -8 gives 0, which is
		// raised to 1, so a font is never asked for at size 0 or below.
		return Math.max(1, MathUtil.round((base + delta) * zoom));
	}

	/**
	 * @return the font for text of a size relative to the base font.
	 */
	public Font getFont(int delta, boolean bold, boolean italic) {
		// createFont is called on every request; whether it reuses a font or makes a new one
		// depends on the subclass.
		return createFont(fontSize(delta), bold, italic);
	}

	/**
	 * Measures a text on the factory's context.
	 * @return the extent in device pixels.
	 */
	public Point textExtent(String text, int delta, boolean bold, boolean italic) {
		// The font is set on the shared context and left there, so later text on gc uses it until
		// another font is set; a null text is measured as empty.
		gc.setFont(getFont(delta, bold, italic));
		return gc.textExtent(text == null ? "" : text); //$NON-NLS-1$
	}
}
