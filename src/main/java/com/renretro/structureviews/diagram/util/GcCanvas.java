/*
 * Turns diagram drawing calls into SWT GC calls. Each primitive first sets its own colours and
 * alpha on the one shared GC, plus line width and style for outlines. It then maps diagram
 * coordinates to pixels through the style and then the zoom, and calls the matching GC method, so
 * primitives may come in any order. Text is measured through the theme's drawing state when a
 * subclass supplies a theme, and on the GC otherwise. finish, flush and dispose only reset alpha
 * and line settings; none of them disposes the GC.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.figures.common.drawing.util.Bounds2;
import com.renretro.figures.common.drawing.util.DrawingCanvas;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.drawing.util.Renderer;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.drawing.util.Style;
import com.renretro.figures.common.drawing.util.Theme;
import com.renretro.figures.common.util.MathUtil;
import com.renretro.model.common.util.PrimitiveRGB;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A canvas that paints diagram figures through an SWT {@link GC}, mapping
 * diagram coordinates to device pixels with its {@link Style}.
 */
public abstract class GcCanvas implements DrawingCanvas, Renderer, DiagramPainter, RenderCanvas {

	/**
	 * Shared by every primitive; each one overwrites the colours, alpha and line settings it needs
	 * instead of relying on what the previous call left.
	 */
	private final GC gc;
	private final Device device;
	private final Style style;
	private final double zoom;

	/** The base font name. */
	protected String fontName;

	/**
	 * Creates a canvas.
	 * @param gc the graphics context to paint with
	 * @param device the device of the context
	 * @param style the mapping from diagram to device coordinates
	 * @param zoom an extra scale factor applied after the style (0 or 1: none)
	 * @param canvasSize the size of the device area, or null
	 * @param highContrast whether the canvas paints for a high-contrast target
	 */
	protected GcCanvas(GC gc, Device device, Style style, double zoom, Size canvasSize, boolean highContrast) {
		this.gc = gc;
		this.device = device;
		this.style = style;
		// A zoom of zero or below means no extra scaling: 0 or -2 both become 1.0, so coordinates
		// are never collapsed or mirrored.
		this.zoom = zoom > 0 ? zoom : 1.0;
		this.fontName = style == null ? null : style.getFontName();
	}

	/** @return the graphics context. */
	public GC getGC() {
		return gc;
	}

	/** @return the device. */
	public Device getDevice() {
		return device;
	}

	/** @return the mapping from diagram to device coordinates. */
	@Override
	public Style getTransform() {
		return style;
	}

	@Override
	public abstract Theme getTheme();

	@Override
	public DrawingState getState() {
		Theme theme = getTheme();
		// With no theme there is no state, and measureText then measures on the GC instead.
		return theme == null ? null : theme.getState();
	}

	/**
	 * @return the SWT font style bits for bold and italic.
	 */
	public static int fontStyle(boolean bold, boolean italic) {
		// SWT.NORMAL is zero, so the halves combine by OR: bold alone gives SWT.BOLD, both give
		// SWT.BOLD | SWT.ITALIC.
		return (bold ? SWT.BOLD : SWT.NORMAL) | (italic ? SWT.ITALIC : SWT.NORMAL);
	}

	/** @return the SWT font style bits for bold and italic. */
	protected int getFontStyle(boolean bold, boolean italic) {
		return fontStyle(bold, italic);
	}

	/**
	 * Makes the font of a given size and style.
	 * @param size the size in points
	 * @param bold whether bold
	 * @param italic whether italic
	 * @return the font (owned by whoever made it).
	 */
	protected abstract Font createFont(int size, boolean bold, boolean italic);

	/**
	 * @return the font to paint text of a given size (in points) and style.
	 */
	protected Font getFont(int size, boolean bold, boolean italic) {
		return createFont(size, bold, italic);
	}

	/** @return the number of pixels of a diagram length. */
	protected double toPixels(double length) {
		// The style is applied first and the zoom second; with no style the length counts as
		// device units already. A style that doubles lengths, with zoom 1.5, turns 10 into 30.
		return (style == null ? length : style.toDeviceUnits(length)) * zoom;
	}

	/** @return the pixel point of a diagram point. */
	protected Point toPixels(Point2 p) {
		Point2 d = style == null ? p : style.toDevice(p);
		// Rounds only after the zoom, so a device x of 10.4 at zoom 1.5 gives round(15.6) = 16
		// rather than being rounded twice.
		return new Point(MathUtil.round(d.getX() * zoom), MathUtil.round(d.getY() * zoom));
	}

	/** @return the pixel rectangle of a diagram region. */
	protected Rectangle toPixels(Region r) {
		Point a = toPixels(r.getOrigin());
		Point b = toPixels(r.getBottomRight());
		// Width and height come from the two rounded corners, not from a rounded size, so regions
		// that touch in the diagram also touch in pixels. Corners at x 0.4 and 10.6 give x 0 and
		// width 11.
		return new Rectangle(a.x, a.y, b.x - a.x, b.y - a.y);
	}

	private int[] toPixels(Point2[] points) {
		// SWT polyline and polygon calls take a flat x, y, x, y array, so n points give 2n ints
		// and an empty array gives an empty result.
		int[] result = new int[points.length * 2];
		for (int i = 0; i < points.length; i++) {
			Point p = toPixels(points[i]);
			result[2 * i] = p.x;
			result[2 * i + 1] = p.y;
		}
		return result;
	}

	/** @return the SWT colour of a colour. */
	protected Color toColor(PrimitiveRGB c) {
		return new Color(device, c.red, c.green, c.blue);
	}

	/**
	 * Sets the foreground and background colours and the alpha of the context.
	 */
	public void setColors(PrimitiveRGB foreground, PrimitiveRGB background, int alpha) {
		// SWT draws lines and text in the foreground colour and fills in the background colour,
		// which is why most primitives pass one colour for both.
		gc.setForeground(toColor(foreground));
		gc.setBackground(toColor(background));
		gc.setAlpha(alpha);
	}

	private void setLine(int lineWidth, boolean dashed) {
		// The width scales with the zoom but never drops below one pixel: width 1 at zoom 0.4
		// rounds to 0 and is drawn as 1.
		gc.setLineWidth(Math.max(1, MathUtil.round(lineWidth * zoom)));
		gc.setLineStyle(dashed ? SWT.LINE_DASH : SWT.LINE_SOLID);
	}

	@Override
	public Size measureText(String text, int fontSize, boolean bold, boolean italic) {
		DrawingState state = getState();
		if (state != null)
			return state.measureText(text, fontSize, bold, italic);
		// Fallback path: measures at the device font size without the zoom and converts the pixel
		// extent back through the style, so the result is in model units at any zoom. This path
		// needs a non-null style.
		gc.setFont(getFont(style.deviceFontSize(fontSize), bold, italic));
		Point extent = gc.textExtent(text);
		return new Size(style.toModelUnits(extent.x), style.toModelUnits(extent.y));
	}

	@Override
	public void fillRegion(Region r, PrimitiveRGB color, int alpha) {
		setColors(color, color, alpha);
		gc.fillRectangle(toPixels(r));
	}

	@Override
	public void fillGradient(Region r, PrimitiveRGB top, PrimitiveRGB bottom, int alpha) {
		setColors(top, bottom, alpha);
		Rectangle b = toPixels(r);
		// The true flag makes the gradient vertical, running from the foreground (top) colour to
		// the background (bottom) colour.
		gc.fillGradientRectangle(b.x, b.y, b.width, b.height, true);
	}

	@Override
	public void fillRoundRegion(Region r, double arc, PrimitiveRGB color, int alpha) {
		setColors(color, color, alpha);
		Rectangle b = toPixels(r);
		int a = MathUtil.round(toPixels(arc));
		gc.fillRoundRectangle(b.x, b.y, b.width, b.height, a, a);
	}

	@Override
	public void drawRegion(Region r, int lineWidth, PrimitiveRGB color, int alpha) {
		setColors(color, color, alpha);
		setLine(lineWidth, false);
		gc.drawRectangle(toPixels(r));
	}

	@Override
	public void drawRoundRegion(Region r, double arc, int lineWidth, PrimitiveRGB color, int alpha) {
		setColors(color, color, alpha);
		setLine(lineWidth, false);
		Rectangle b = toPixels(r);
		int a = MathUtil.round(toPixels(arc));
		gc.drawRoundRectangle(b.x, b.y, b.width, b.height, a, a);
	}

	@Override
	public void drawLine(Point2 a, Point2 b, int lineWidth, PrimitiveRGB color, int alpha) {
		setColors(color, color, alpha);
		setLine(lineWidth, false);
		Point p = toPixels(a);
		Point q = toPixels(b);
		gc.drawLine(p.x, p.y, q.x, q.y);
	}

	@Override
	public void drawPolyline(Point2[] points, int lineWidth, boolean dashed, PrimitiveRGB color, int alpha) {
		setColors(color, color, alpha);
		setLine(lineWidth, dashed);
		gc.drawPolyline(toPixels(points));
		// Resets to a solid line so a dashed polyline does not leave the GC dashed for the next
		// caller.
		gc.setLineStyle(SWT.LINE_SOLID);
	}

	@Override
	public void fillPolygon(Point2[] points, PrimitiveRGB color, int alpha) {
		setColors(color, color, alpha);
		gc.fillPolygon(toPixels(points));
	}

	@Override
	public void drawPolygon(Point2[] points, int lineWidth, PrimitiveRGB color, int alpha) {
		setColors(color, color, alpha);
		setLine(lineWidth, false);
		gc.drawPolygon(toPixels(points));
	}

	@Override
	public void drawOval(Region r, int lineWidth, PrimitiveRGB color, int alpha) {
		setColors(color, color, alpha);
		setLine(lineWidth, false);
		Rectangle b = toPixels(r);
		gc.drawOval(b.x, b.y, b.width, b.height);
	}

	@Override
	public void fillOval(Region r, PrimitiveRGB color, int alpha) {
		setColors(color, color, alpha);
		Rectangle b = toPixels(r);
		gc.fillOval(b.x, b.y, b.width, b.height);
	}

	@Override
	public void drawString(String text, Point2 topLeft, int fontSize, boolean bold, boolean italic,
			PrimitiveRGB color) {
		if (text == null || text.isEmpty())
			return;
		// Unlike measureText, this font size includes the zoom, since the text is placed at zoomed
		// pixel positions.
		gc.setFont(getFont(MathUtil.round(style.deviceFontSize(fontSize) * zoom), bold, italic));
		gc.setForeground(toColor(color));
		// Alpha is forced opaque in case an earlier primitive left it lower; the true flag draws
		// the text without filling its background.
		gc.setAlpha(255);
		Point p = toPixels(topLeft);
		gc.drawText(text, p.x, p.y, true);
	}

	@Override
	public void drawText(String text, Region r, Size offset) {
		if (text == null || text.isEmpty() || r == null)
			return;
		// Paints bold grey text at font size 4 through the style, with alpha 90, at the region
		// origin moved by the offset. It then restores full alpha.
		gc.setFont(getFont(MathUtil.round(style.deviceFontSize(4) * zoom), true, false));
		gc.setForeground(toColor(new PrimitiveRGB(160, 160, 160)));
		gc.setAlpha(90);
		Point p = toPixels(r.getOrigin().offset(offset.getWidth(), offset.getHeight()));
		gc.drawText(text, p.x, p.y, true);
		gc.setAlpha(255);
	}

	@Override
	public void drawImage(Image image, Point2 topLeft) {
		if (image == null || image.isDisposed())
			return;
		Rectangle src = image.getBounds();
		Point p = toPixels(topLeft);
		// The image's pixel size is treated as a diagram length, so the image scales with the
		// style and zoom like any other shape.
		int w = MathUtil.round(toPixels(src.width));
		int h = MathUtil.round(toPixels(src.height));
		// At very small scales the rounded size can reach zero, and then nothing is drawn.
		if (w <= 0 || h <= 0)
			return;
		gc.setAlpha(255);
		gc.drawImage(image, 0, 0, src.width, src.height, p.x, p.y, w, h);
	}

	@Override
	public void drawBoxOutline(Bounds2 box, PrimitiveRGB color) {
		drawRegion(box, 1, color, 255);
	}

	/** Ends painting: restores the context's alpha and line. */
	@Override
	public void finish() {
		// Returns early once the GC is disposed, so finish, flush and dispose may still be called
		// after the GC's owner has released it.
		if (gc.isDisposed())
			return;
		gc.setAlpha(255);
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setLineWidth(1);
	}

	@Override
	public void flush() {
		finish();
	}

	@Override
	public void dispose() {
		finish();
	}
}
