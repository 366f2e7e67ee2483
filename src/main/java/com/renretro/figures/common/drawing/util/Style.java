/*
 * Converts between diagram and device coordinates by subtracting the origin and scaling, or by
 * scaling and adding the origin back. All conversions route through toDeviceUnits and
 * toModelUnits, which are identity here, so subclasses change the scale by overriding just those
 * two and inherit the point, rectangle, size and pixel conversions. The font name and size are
 * carried for measuring and drawing text, and deviceFontSize turns a relative size into points.
 */
package com.renretro.figures.common.drawing.util;

import com.renretro.figures.common.util.MathUtil;

/**
 * A mapping from diagram (model) coordinates to device coordinates together
 * with the base font: the diagram point at the device's top left corner, a
 * scale and the font name and size that text is drawn with. This base maps
 * one model unit to one device unit; {@link Viewport} adds zoom and
 * {@link ScaleTransform} printer scaling.
 */
public class Style {

	private final Point2 origin;
	private final String fontName;
	private final int fontSize;

	/**
	 * Creates a style.
	 * @param origin the diagram point at the device's top left corner
	 * @param fontName the base font name
	 * @param fontSize the base font size in points
	 */
	public Style(Point2 origin, String fontName, int fontSize) {
		// A null origin becomes ORIGIN, so the conversions never dereference null.
		this.origin = origin == null ? Point2.ORIGIN : origin;
		this.fontName = fontName;
		this.fontSize = fontSize;
	}

	/** @return the diagram point at the device's top left corner. */
	public Point2 getOrigin() {
		return origin;
	}

	/** @return the base font name. */
	public String getFontName() {
		return fontName;
	}

	/** @return the base font size in points. */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * @param delta a font size relative to the base font (0 = base font)
	 * @return the font size in points to draw or measure text of that size
	 *         on the device, at least 1.
	 */
	public int deviceFontSize(int delta) {
		// Example: base 10 with delta -12 gives 1, not -2, so a font is always at least one point.
		return Math.max(1, getFontSize() + delta);
	}

	/** @return the number of device units for the given model length. */
	public double toDeviceUnits(double modelUnits) {
		return modelUnits;
	}

	/** @return the model length for the given number of device units. */
	public double toModelUnits(double deviceUnits) {
		return deviceUnits;
	}

	/** @return the device point of a diagram point. */
	public Point2 toDevice(Point2 p) {
		// Example with a subclass scale of 2 and origin (10,10): diagram (15,20) maps to device
		// (10,20).
		return new Point2(toDeviceUnits(p.getX() - origin.getX()), toDeviceUnits(p.getY() - origin.getY()));
	}

	/** @return the diagram point of a device point. */
	public Point2 toModel(Point2 p) {
		// Inverse of toDevice: device (10,20) maps back to (15,20) with the same scale and origin.
		return new Point2(origin.getX() + toModelUnits(p.getX()), origin.getY() + toModelUnits(p.getY()));
	}

	/** @return the device rectangle of a diagram rectangle. */
	public Region toDevice(Rect r) {
		// The origin is shifted and scaled, the extents only scaled, since a size has no position.
		return new Region(toDevice(r.getOrigin()),
				new Size(toDeviceUnits(r.getWidth()), toDeviceUnits(r.getHeight())));
	}

	/** @return the diagram rectangle of a device rectangle. */
	public Region toModel(Rect r) {
		return new Region(toModel(r.getOrigin()), new Size(toModelUnits(r.getWidth()), toModelUnits(r.getHeight())));
	}

	/** @return the device bounds of diagram bounds. */
	public Bounds transform(Bounds b) {
		// Reuses toDevice and copies its numbers into a Bounds.
		Region r = toDevice(b);
		return new Bounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	/** @return the model size of a device size. */
	public Dimension2 toModelSize(Size deviceSize) {
		// Scales only; no origin applies to a size.
		return new Dimension2(toModelUnits(deviceSize.getWidth()), toModelUnits(deviceSize.getHeight()));
	}

	/** @return the device size, rounded to whole pixels, of a model size. */
	public PixelSize toPixels(Size modelSize) {
		// Each scaled dimension is rounded separately through MathUtil.round.
		return new PixelSize(MathUtil.round(toDeviceUnits(modelSize.getWidth())),
				MathUtil.round(toDeviceUnits(modelSize.getHeight())));
	}
}
