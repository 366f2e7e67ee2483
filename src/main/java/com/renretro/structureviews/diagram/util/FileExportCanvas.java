/*
 * Paints diagram figures into an SVG document held by an SvgWriter and saves that document to a
 * workspace file. Every primitive converts diagram points and lengths to SVG units through the
 * Style and rounds them, then adds rectangles, paths, labels, text grids or images to the writer.
 * Text sizes come from the drawing state of the BoundsCollector passed in. Callers paint first and
 * call save afterwards, because save writes the document as built so far.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.core.util.XmlSupport;
import com.renretro.figures.common.drawing.util.Bounds2;
import com.renretro.figures.common.drawing.util.BoundsCollector;
import com.renretro.figures.common.drawing.util.DrawingCanvas;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.drawing.util.Style;
import com.renretro.figures.common.drawing.util.Theme;
import com.renretro.figures.common.util.MathUtil;
import com.renretro.model.common.util.PrimitiveRGB;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.graphics.Image;

/**
 * A canvas that paints a diagram as an SVG document (through
 * {@link SvgWriter}) and saves it to a workspace file. Diagram coordinates
 * are mapped to SVG user units with its {@link Style}.
 */
public class FileExportCanvas implements DrawingCanvas, RenderCanvas {

	private final Style style;
	private final IFile file;
	private final Theme theme;

	/** The writer the SVG elements are added to. */
	final SvgWriter writer;

	/**
	 * Creates an SVG canvas.
	 * @param style the mapping from diagram to SVG coordinates (its origin is the top left of the picture)
	 * @param file the file to save to
	 * @param bounds the diagram area to export
	 * @param state the layout state the figures are painted in
	 * @throws Exception if the document cannot be created
	 */
	public FileExportCanvas(Style style, IFile file, Region bounds, BoundsCollector state) throws Exception {
		this.style = style;
		this.file = file;
		// The BoundsCollector serves as the theme, and its state serves as the text measurer for
		// drawString and drawText.
		this.theme = state;
		// The picture's size is the exported area's width and height in SVG units, rounded; the
		// area's position is not passed on, so the Style has to place the area's top left at the
		// origin.
		this.writer = new SvgWriter(MathUtil.round(style.toDeviceUnits(bounds.getWidth())),
				MathUtil.round(style.toDeviceUnits(bounds.getHeight())), style.getFontName());
	}

	@Override
	public Theme getTheme() {
		return theme;
	}

	@Override
	public DrawingState getState() {
		return theme == null ? null : theme.getState();
	}

	@Override
	public Style getTransform() {
		return style;
	}

	@Override
	public Size measureText(String text, int fontSize, boolean bold, boolean italic) {
		DrawingState state = getState();
		// Without a drawing state every text measures as Size.DEFAULT, so labels get that default
		// box.
		return state == null ? Size.DEFAULT : state.measureText(text, fontSize, bold, italic);
	}

	/** @return the SVG coordinate of a diagram x coordinate. */
	protected long x(Point2 p) {
		// Each point is mapped through Style.toDevice and rounded to the nearest whole SVG unit.
		return Math.round(style.toDevice(p).getX());
	}

	/** @return the SVG coordinate of a diagram y coordinate. */
	protected long y(Point2 p) {
		return Math.round(style.toDevice(p).getY());
	}

	/** @return the SVG length of a diagram length. */
	protected long len(double l) {
		return Math.round(style.toDeviceUnits(l));
	}

	/**
	 * Needs at least one point, since it starts at points[0]. With close set it adds a line back
	 * to the first point, so three points give one move and three lines.
	 */
	private void path(Point2[] points, boolean close) {
		writer.moveTo(x(points[0]), y(points[0]));
		for (int i = 1; i < points.length; i++)
			writer.lineTo(x(points[i]), y(points[i]));
		if (close)
			writer.lineTo(x(points[0]), y(points[0]));
	}

	private static Point2[] corners(Region r) {
		return new Point2[] { r.getOrigin(), new Point2(r.getMaxX(), r.getMinY()), r.getBottomRight(),
				new Point2(r.getMinX(), r.getMaxY()) };
	}

	@Override
	public void fillRegion(Region r, PrimitiveRGB color, int alpha) {
		// A plain rectangle is written as a rounded one with corner radius 0.
		writer.addRect(x(r.getOrigin()), y(r.getOrigin()), len(r.getWidth()), len(r.getHeight()), 0, color, alpha);
	}

	@Override
	public void fillRoundRegion(Region r, double arc, PrimitiveRGB color, int alpha) {
		// The arc is treated as a corner diameter, so the radius written is half of it in SVG
		// units: an arc of 20 gives radius 10 at a 1:1 mapping.
		writer.addRect(x(r.getOrigin()), y(r.getOrigin()), len(r.getWidth()), len(r.getHeight()), len(arc / 2),
				color, alpha);
	}

	@Override
	public void fillGradient(Region r, PrimitiveRGB top, PrimitiveRGB bottom, int alpha) {
		writer.addGradientShape(x(r.getOrigin()), y(r.getOrigin()), len(r.getWidth()), len(r.getHeight()), top,
				bottom, alpha);
	}

	@Override
	public void drawRegion(Region r, int lineWidth, PrimitiveRGB color, int alpha) {
		path(corners(r), true);
		writer.flushPath(lineWidth, false, color, alpha, false);
	}

	@Override
	public void drawRoundRegion(Region r, double arc, int lineWidth, PrimitiveRGB color, int alpha) {
		drawRegion(r, lineWidth, color, alpha);
	}

	@Override
	public void drawLine(Point2 a, Point2 b, int lineWidth, PrimitiveRGB color, int alpha) {
		path(new Point2[] { a, b }, false);
		writer.flushPath(lineWidth, false, color, alpha, false);
	}

	@Override
	public void drawPolyline(Point2[] points, int lineWidth, boolean dashed, PrimitiveRGB color, int alpha) {
		// Fewer than two points draw nothing, which also keeps path from reading points[0] of an
		// empty array.
		if (points.length < 2)
			return;
		path(points, false);
		writer.flushPath(lineWidth, false, color, alpha, false);
	}

	@Override
	public void fillPolygon(Point2[] points, PrimitiveRGB color, int alpha) {
		if (points.length < 2)
			return;
		path(points, true);
		writer.flushPath(0, true, color, alpha, false);
	}

	@Override
	public void drawPolygon(Point2[] points, int lineWidth, PrimitiveRGB color, int alpha) {
		if (points.length < 2)
			return;
		path(points, true);
		writer.flushPath(lineWidth, false, color, alpha, false);
	}

	@Override
	public void drawOval(Region r, int lineWidth, PrimitiveRGB color, int alpha) {
		drawRegion(r, lineWidth, color, alpha);
	}

	@Override
	public void fillOval(Region r, PrimitiveRGB color, int alpha) {
		// The arc is the smaller side, so the ends are fully round: a 40 by 20 region gets radius
		// 10, and a square becomes a circle.
		fillRoundRegion(r, Math.min(r.getWidth(), r.getHeight()), color, alpha);
	}

	@Override
	public void drawString(String text, Point2 topLeft, int fontSize, boolean bold, boolean italic,
			PrimitiveRGB color) {
		if (text == null || text.isEmpty())
			return;
		// The label's font size is 0.8 of the measured height in SVG units, so a height of 15
		// gives size 12; the label box is the measured width and height placed at topLeft.
		Size size = measureText(text, fontSize, bold, italic);
		writer.addLabel(text, (int) len(size.getHeight() * 0.8), bold, italic, false, color, x(topLeft), y(topLeft),
				len(size.getWidth()), len(size.getHeight()));
	}

	@Override
	public void drawText(String text, Region r, Size offset) {
		if (text == null || text.isEmpty() || r == null)
			return;
		// The grid cell is the text measured at size 4 in bold; both cell sides are kept at 1 or
		// more so no cell has zero size, and offset moves the grid's start inside the region.
		Size size = measureText(text, 4, true, false);
		writer.fillTextGrid(text, x(r.getOrigin()) + len(offset.getWidth()), y(r.getOrigin()) + len(offset.getHeight()),
				len(r.getWidth()), len(r.getHeight()), Math.max(1, len(size.getWidth())),
				Math.max(1, len(size.getHeight())), (int) len(size.getHeight() * 0.8));
	}

	@Override
	public void drawImage(Image image, Point2 topLeft) {
		if (image == null || image.isDisposed())
			return;
		// The image's pixel width and height are treated as diagram lengths and scaled like any
		// other length.
		writer.addImage(image, x(topLeft), y(topLeft), len(image.getBounds().width), len(image.getBounds().height));
	}

	@Override
	public void drawBoxOutline(Bounds2 box, PrimitiveRGB color) {
		// Box outlines are one unit wide and fully opaque.
		drawRegion(box, 1, color, 255);
	}

	/**
	 * Writes the SVG document to the file.
	 * @throws Exception if it cannot be written
	 */
	public void save() throws Exception {
		// The document is written with a NullProgressMonitor, so no progress is reported while
		// saving.
		XmlSupport.saveDocument(writer.document, file, new NullProgressMonitor());
	}

	@Override
	public void finish() {
	}

	@Override
	public void dispose() {
	}
}
