/*
 * Gives figures one interface for both layout and painting. The layout queries delegate to the
 * drawing state when there is one and fall back to neutral values when there is not. Every
 * painting method is an empty default, so a layout-only context ignores paint calls while a canvas
 * overrides them. A figure can therefore run the same layout and paint code on any context.
 */
package com.renretro.figures.common.drawing.util;

import com.renretro.model.common.util.PrimitiveRGB;

import org.eclipse.swt.graphics.Image;

/**
 * The context handed to figures to lay themselves out and paint: it knows the
 * drawing state (the per-zoom layout cache), measures text and, when it is a
 * canvas, paints.
 * <p>
 * Units: every coordinate, length and size passed to or returned by these
 * methods is in diagram coordinates (model units). The context maps them to
 * device pixels through its {@link Style} (a {@link Viewport} on screen: pixel =
 * (diagram - origin) * zoom factor). Line widths are in device pixels, alpha is
 * 0 (transparent) to 255 (opaque), and a font size is relative to the base font
 * of the style (0 = base font, +2 = two points larger), scaled with the zoom.
 * <p>
 * Contexts that only lay out (a {@link DrawingState}, a {@link DrawingSurface})
 * ignore the painting calls; canvases override them.
 */
public interface DrawingContext {

	/** @return the layout state figures store their bounds in, or null. */
	default DrawingState getState() {
		// Without a state, the defaults below fall back: no transform, the origin as device
		// corner, no routing needed and a default text size.
		return null;
	}

	/** @return the mapping from diagram to device coordinates, or null. */
	default Style getTransform() {
		// Delegates through getState, so a context with a state uses that state's style; getState
		// is called twice here.
		return getState() == null ? null : getState().getTransform();
	}

	/** @return the diagram point at the device's top left corner. */
	default Point2 getPoint() {
		Style style = getTransform();
		// Without a transform the device corner is the diagram origin; with one it is the style's
		// origin, so a viewport scrolled to (100, 50) maps that diagram point to pixel (0, 0).
		return style == null ? Point2.ORIGIN : style.getOrigin();
	}

	/** @return whether the lines must be routed again before painting. */
	default boolean needsRoute() {
		// A context with no state never asks for routing, so lines are routed only for contexts
		// that cache a layout.
		return getState() != null && getState().needsRoute();
	}

	/** Marks the lines as routed. */
	default void finishRoute() {
		// Without a state there is nothing to mark, and the null check turns this into a no-op.
		if (getState() != null)
			getState().finishRoute();
	}

	/** @return whether figures should react (paint, highlight) in this context. */
	default boolean isEnabled() {
		// Always true here; a context in which figures must not react overrides it.
		return true;
	}

	/**
	 * Measures a text.
	 * @param text the text
	 * @param fontSize the font size relative to the base font
	 * @param bold whether bold
	 * @param italic whether italic
	 * @return the extent of the text in diagram units.
	 */
	default Size measureText(String text, int fontSize, boolean bold, boolean italic) {
		// Without a state, every text measures as Size.DEFAULT whatever its length or font, so
		// layout in such a context gets uniform sizes.
		return getState() == null ? Size.DEFAULT : getState().measureText(text, fontSize, bold, italic);
	}

	/** Ends painting: releases what painting allocated. */
	default void finish() {
	}

	/** Fills a region with a colour. */
	default void fillRegion(Region r, PrimitiveRGB color, int alpha) {
	}

	/** Fills a region with a vertical gradient from top to bottom colour. */
	default void fillGradient(Region r, PrimitiveRGB top, PrimitiveRGB bottom, int alpha) {
	}

	/** Fills a rectangle with rounded corners (arc = corner diameter in diagram units). */
	default void fillRoundRegion(Region r, double arc, PrimitiveRGB color, int alpha) {
	}

	/** Draws the outline of a region. */
	default void drawRegion(Region r, int lineWidth, PrimitiveRGB color, int alpha) {
	}

	/** Draws the outline of a rectangle with rounded corners (arc = corner diameter). */
	default void drawRoundRegion(Region r, double arc, int lineWidth, PrimitiveRGB color, int alpha) {
	}

	/** Draws a straight line. */
	default void drawLine(Point2 a, Point2 b, int lineWidth, PrimitiveRGB color, int alpha) {
	}

	/** Draws connected lines through the points, solid or dashed. */
	default void drawPolyline(Point2[] points, int lineWidth, boolean dashed, PrimitiveRGB color, int alpha) {
	}

	/** Fills the polygon through the points (e.g. an arrow head). */
	default void fillPolygon(Point2[] points, PrimitiveRGB color, int alpha) {
	}

	/** Draws the outline of the polygon through the points. */
	default void drawPolygon(Point2[] points, int lineWidth, PrimitiveRGB color, int alpha) {
	}

	/** Draws an ellipse inside a region. */
	default void drawOval(Region r, int lineWidth, PrimitiveRGB color, int alpha) {
	}

	/** Fills an ellipse inside a region. */
	default void fillOval(Region r, PrimitiveRGB color, int alpha) {
	}

	/**
	 * Draws a text with its top left corner at a point, with a transparent
	 * background.
	 * @param text the text
	 * @param topLeft where the text starts
	 * @param fontSize the font size relative to the base font
	 * @param bold whether bold
	 * @param italic whether italic
	 * @param color the text colour
	 */
	default void drawString(String text, Point2 topLeft, int fontSize, boolean bold, boolean italic,
			PrimitiveRGB color) {
	}

	/**
	 * Draws a faint text (e.g. a watermark) inside a region, offset from its
	 * top left corner.
	 * @param text the text
	 * @param r the region
	 * @param offset the offset of the text from the region's corner
	 */
	default void drawText(String text, Region r, Size offset) {
	}

	/**
	 * Draws an image (e.g. a member icon) with its top left corner at a point;
	 * one image pixel is one diagram unit, so it is scaled with the zoom.
	 */
	default void drawImage(Image image, Point2 topLeft) {
	}
}
