/*
 * Adds calls to the file export canvas that write elements directly through its writer: labels,
 * gradient fills and paths. A path is built in steps: moveTo and lineTo add points, and drawLine
 * adds a separate segment. Nothing of the path is written until stroke flushes it with its width,
 * fill, colour, alpha and shadow, and finish saves the document.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.figures.common.drawing.util.FontStyle;
import com.renretro.figures.common.drawing.util.MeasureContext;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Rect2;
import com.renretro.model.common.util.PrimitiveRGB;

import org.eclipse.core.resources.IFile;

/**
 * An SVG canvas with direct drawing calls (labels, gradients, paths) for
 * checking the SVG output outside an editor.
 */
public class TestDiagram extends FileExportCanvas {

	/**
	 * Creates an SVG canvas.
	 * @param style the base font
	 * @param target the file to save to
	 * @param bounds the area of the picture
	 * @param measure measures text
	 * @throws Exception if the document cannot be created
	 */
	public TestDiagram(FontStyle style, IFile target, Rect2 bounds, MeasureContext measure) throws Exception {
		super(style, target, bounds, measure);
		// Gives the measure context the same font style as its transform, after the superclass has
		// been built with it.
		measure.setTransform(style);
	}

	/** Adds a text label in a rectangle (align: baseline offset). */
	public void drawShape(String text, int align, boolean bold, boolean italic, boolean underline,
			PrimitiveRGB color, Rect2 r) {
		// Positions and sizes pass through the inherited x, y and len conversions, like the path
		// calls below.
		writer.addLabel(text, align, bold, italic, underline, color, x(r.getOrigin()), y(r.getOrigin()),
				len(r.getWidth()), len(r.getHeight()));
	}

	/** Fills a rectangle with a vertical gradient. */
	public void fillBackground(Rect2 r, PrimitiveRGB top, PrimitiveRGB bottom, int alpha) {
		fillGradient(r, top, bottom, alpha);
	}

	/** Starts a path at a point. */
	public void moveTo(Point2 p) {
		writer.moveTo(x(p), y(p));
	}

	/** Continues the path to a point. */
	public void lineTo(Point2 p) {
		writer.lineTo(x(p), y(p));
	}

	/** Adds a separate straight segment to the path. */
	public void drawLine(Point2 a, Point2 b) {
		moveTo(a);
		lineTo(b);
	}

	/** Paints the path (the last flag is unused). */
	public void stroke(int width, boolean filled, PrimitiveRGB color, int alpha, boolean shadow, boolean unused) {
		writer.flushPath(width, filled, color, alpha, shadow);
	}

	/** Saves the document. */
	@Override
	public void finish() {
		try {
			save();
		} catch (Exception e) {
			// Wraps any save failure in an unchecked exception, since finish declares none.
			throw new IllegalStateException(e);
		}
	}
}
