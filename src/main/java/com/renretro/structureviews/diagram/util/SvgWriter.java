/*
 * Builds an XML DOM tree of drawing elements under one root that carries the given width and
 * height; each add method appends elements to that root. A path is built in steps: moveTo starts
 * it, lineTo and curveTo append to a shared text buffer, and flushPath turns the buffer into
 * elements and empties it. A counter gives each gradient its own id, and one DecimalFormat turns
 * alpha values from 0 to 255 into fractions. The finished tree is read through the public document
 * field.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.core.export.Base64;
import com.renretro.core.util.XmlUtil;
import com.renretro.model.common.util.PrimitiveRGB;
import com.renretro.structureviews.diagram.DiagramFigureList;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class SvgWriter {

	/**
	 * These stay null until the first moveTo, and lineTo and curveTo throw IllegalStateException
	 * while they are null. flushPath does not clear them, so after any moveTo later segments are
	 * accepted without a new moveTo.
	 */
	private Long startX = null;
	private Long startY = null;
	private final String fontName;
	public final Document document;
	private final Element root;
	/**
	 * addGradientShape uses the current value both for the definition and for the reference to it,
	 * then increments it, so the ids run 1, 2, 3 within one writer.
	 */
	private int nextId = 1;
	/**
	 * Formats a/255.0; for example a = 51 gives 0.2 before formatting.
	 */
	private final DecimalFormat alphaFormat;
	private StringBuilder pathBuffer;
	SvgWriter(final int w, final int h, final String fontName) throws Exception {
		// XmlUtil's shared factory builds an empty document, and parser setup failures leave
		// through the constructor's throws Exception.
		document = XmlUtil.documentBuilderFactory.newDocumentBuilder().newDocument();
		root = XmlUtil.appendElement(document, DiagramFigureList.decodeString(""));
		root.setAttribute(DiagramUtilLabels.decodeString(""), DiagramFigureList
				.decodeString(""));
		root.setAttribute(DiagramUtilLabels.decodeString(""),
				DiagramFigureList
						.decodeString(""));
		root.setAttribute("", DiagramUtilLabels.decodeString(""));
		root.setAttribute(DiagramFigureList
				.decodeString(""), Integer.toString(w));
		root.setAttribute(DiagramUtilLabels.decodeString(""), Integer.toString(h));
		this.fontName = fontName;
		pathBuffer = new StringBuilder();
		this.alphaFormat = new DecimalFormat(
				DiagramFigureList.decodeString(""));
	}

	void addRect(final long x, final long y, final long w, final long h,
			final long rnd, final PrimitiveRGB c, final int a) {
		// Appends one rectangle holding its position, size, hex colour, the rnd value and the
		// opacity a/255.0.
		final Element e = XmlUtil.appendElement(root, DiagramFigureList
				.decodeString(""));
		e.setAttribute(DiagramUtilLabels.decodeString(""), String.valueOf(x));
		e.setAttribute(DiagramFigureList.decodeString(""),
				String.valueOf(y));

		e.setAttribute(DiagramUtilLabels.decodeString(""), String.valueOf(w));
		e.setAttribute(DiagramFigureList.decodeString(""),
				String.valueOf(h));
		e.setAttribute(DiagramUtilLabels.decodeString(""), c.toHex());
		e.setAttribute(DiagramFigureList.decodeString(""), DiagramUtilLabels.decodeString(""));
		e.setAttribute(DiagramFigureList
				.decodeString(""), String.valueOf(rnd));
		e.setAttribute(DiagramUtilLabels.decodeString(""),
				DiagramFigureList.decodeString(""));
		e.setAttribute(DiagramUtilLabels.decodeString(""), this.alphaFormat
				.format(a / 255.0));
	}

	void addGradientShape(final long x, final long y, final long w,
			final long h, final PrimitiveRGB c1, final PrimitiveRGB c2,
			final int a) {

		// The container e is appended before the rectangle, so the gradient definition comes
		// earlier in the document than the shape that uses it.
		final Element e = XmlUtil.appendElement(root, DiagramUtilLabels.decodeString(""));
		final Element q = document.createElement(DiagramFigureList
				.decodeString(""));
		
		// The id joins a fixed prefix to nextId. The rectangle below builds its reference from the
		// same nextId, so both must be written before the increment at the end.
		q.setAttribute(DiagramUtilLabels.decodeString(""), DiagramFigureList
				.decodeString("") + nextId);
		q.setAttribute(DiagramUtilLabels
				.decodeString(""), DiagramFigureList.decodeString(""));
		q.setAttribute(DiagramUtilLabels
				.decodeString(""), DiagramFigureList.decodeString(""));
		q.setAttribute(DiagramUtilLabels
				.decodeString(""), DiagramFigureList.decodeString(""));
		q.setAttribute(DiagramUtilLabels
				.decodeString(""), DiagramFigureList.decodeString(""));
		
		final Element s1 = document.createElement(DiagramUtilLabels
				.decodeString(""));
		s1.setAttribute(DiagramFigureList.decodeString(""), DiagramUtilLabels
				.decodeString(""));
		// Each stop wraps its colour's CSS string between fixed pieces; c1 goes on the first stop
		// and c2 on the second.
		s1.setAttribute(DiagramFigureList
				.decodeString(""), DiagramUtilLabels
				.decodeString("")
				+ c1.toCSSString()
				+ DiagramFigureList.decodeString(""));

		final Element s2 = document.createElement(DiagramUtilLabels.decodeString(""));
		s2.setAttribute(DiagramFigureList
				.decodeString(""), DiagramUtilLabels
				.decodeString(""));
		s2.setAttribute(DiagramFigureList
				.decodeString(""), DiagramUtilLabels
				.decodeString("")
				+ c2.toCSSString() + DiagramFigureList.decodeString(""));

		// q and its stops are only created from the document, so they enter the tree solely
		// through these appends into e.
		q.appendChild(s1);
		q.appendChild(s2);
		e.appendChild(q);

		final Element rect = XmlUtil.appendElement(root, DiagramUtilLabels
				.decodeString(""));
		rect.setAttribute(DiagramFigureList.decodeString(""), String.valueOf(x));
		rect.setAttribute(DiagramUtilLabels
				.decodeString(""), String.valueOf(y));
		rect.setAttribute(DiagramFigureList.decodeString(""),
				String.valueOf(w));
		rect.setAttribute(DiagramUtilLabels.decodeString(""),
				String.valueOf(h));
		rect.setAttribute(DiagramFigureList
				.decodeString(""), DiagramUtilLabels.decodeString("")
				+ nextId + DiagramFigureList.decodeString(""));
		rect.setAttribute(DiagramUtilLabels.decodeString(""), this.alphaFormat
				.format(a / 255.0));
		// The increment comes last so that the rectangle above matches this call's definition and
		// the next gradient gets a new id.
		nextId++;
	}

	/**
	 * Records the start point, which unlocks lineTo and curveTo, and appends a move command with x
	 * and y.
	 */
	void moveTo(final long x, final long y) {
		startX = x;
		startY = y;
		pathBuffer.append(DiagramFigureList
				.decodeString("")
				+ x + DiagramUtilLabels.decodeString("") + y);
	}

	void lineTo(final long x, final long y) {
		if (startX != null && startY != null) {
			pathBuffer.append(DiagramUtilLabels.decodeString("")
					+ x + DiagramFigureList.decodeString("") + y);
		} else {
			throw new IllegalStateException(DiagramFigureList
					.decodeString(""));
		}

	}

	/**
	 * The control point is written before the end point, although the parameters list the end
	 * point first.
	 */
	void curveTo(final long x, final long y, final long xControl,
			final long yControl) {
		if (startX != null && startY != null) {
			pathBuffer.append(DiagramUtilLabels.decodeString("") + xControl
					+ DiagramFigureList.decodeString("") + yControl
					+ DiagramUtilLabels.decodeString("") + x
					+ DiagramFigureList.decodeString("") + y);
		} else {
			throw new IllegalStateException(DiagramFigureList
					.decodeString(""));
		}

	}

	/**
	 * Writes the buffered text as an optional shadow element, then as the path itself. An empty
	 * buffer still produces elements whose path data is empty.
	 */
	void flushPath(final long w0, final boolean filled, final PrimitiveRGB c,
			final int a, final boolean doShadow) {

		if (doShadow) {
			final Element shadow = XmlUtil.appendElement(root, DiagramUtilLabels.decodeString(""));

			shadow.setAttribute(DiagramFigureList
					.decodeString(""), pathBuffer.toString());
			// The shadow is 4 wider than the path, so w0 = 2 gives 6, and it uses a fixed opacity
			// of 150/255, about 0.59, whatever a is.
			shadow.setAttribute(DiagramUtilLabels.decodeString(""), String.valueOf(w0 + 4));
			shadow.setAttribute(DiagramFigureList
					.decodeString(""), DiagramUtilLabels
					.decodeString(""));
			shadow.setAttribute(DiagramFigureList
					.decodeString(""), DiagramUtilLabels.decodeString(""));
			shadow.setAttribute(DiagramFigureList
					.decodeString(""), DiagramUtilLabels.decodeString(""));
			shadow.setAttribute(DiagramFigureList
					.decodeString(""), DiagramUtilLabels.decodeString(""));
			shadow.setAttribute(DiagramFigureList
					.decodeString(""), this.alphaFormat
					.format(150.00 / 255));
		}

		final Element path = XmlUtil.appendElement(root, DiagramUtilLabels.decodeString(""));
		path.setAttribute(DiagramFigureList
				.decodeString(""), pathBuffer.toString());
		path.setAttribute(DiagramUtilLabels.decodeString(""), String.valueOf(w0));

		// The extra attribute is written only for filled paths.
		if (filled) {
			path.setAttribute(DiagramFigureList
					.decodeString(""), DiagramUtilLabels.decodeString(""));
		}
		path.setAttribute(DiagramFigureList
				.decodeString(""), DiagramUtilLabels.decodeString(""));
		path.setAttribute(DiagramFigureList.decodeString(""), c.toCSSString());
		path.setAttribute(DiagramUtilLabels.decodeString(""), DiagramFigureList
				.decodeString(""));
		path.setAttribute(DiagramUtilLabels.decodeString(""), DiagramFigureList
				.decodeString(""));
		path.setAttribute(DiagramUtilLabels.decodeString(""), this.alphaFormat
				.format(a / 255.0));

		// A fresh buffer makes the next path start empty; startX and startY are kept.
		pathBuffer = new StringBuilder();
	}

	void addMarker(final long x, final long y, final long h, final long a,
			final long s, final PrimitiveRGB c, final int alpha) {
		final Element p = XmlUtil.appendElement(root, DiagramUtilLabels.decodeString(""));
		p.setAttribute(DiagramFigureList
				.decodeString(""), String.valueOf(x));
		p.setAttribute(DiagramUtilLabels.decodeString(""), String.valueOf(y));
		p.setAttribute(DiagramFigureList
				.decodeString(""), String.valueOf(h));
		p.setAttribute(DiagramUtilLabels.decodeString(""), String.valueOf(a));
		p.setAttribute(DiagramFigureList
				.decodeString(""), String.valueOf(s));
		p.setAttribute(DiagramUtilLabels.decodeString(""), c.toHex());
		p.setAttribute(DiagramFigureList
				.decodeString(""), DiagramUtilLabels.decodeString(""));
	}

	void addImage(final Image image, final long x, final long y, final long w,
			final long h) {
		// The whole image is encoded as PNG in memory, then as Base64, and stored after a fixed
		// prefix in one attribute. w and h are only written as attributes and do not resize the
		// encoded data.
		final ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { image.getImageData() };

		final ByteArrayOutputStream s = new ByteArrayOutputStream();
		loader.save(s, SWT.IMAGE_PNG);
		
		final String base64 = Base64.encode(s.toByteArray());

		final Element q = XmlUtil.appendElement(root, DiagramFigureList
				.decodeString(""));
		q.setAttribute(DiagramUtilLabels.decodeString(""), String.valueOf(x));
		q.setAttribute(DiagramFigureList
				.decodeString(""), String.valueOf(y));
		q.setAttribute(DiagramUtilLabels.decodeString(""), String.valueOf(w));
		q.setAttribute(DiagramFigureList.decodeString(""), String.valueOf(h));
		q.setAttribute(DiagramUtilLabels.decodeString(""), DiagramFigureList
				.decodeString("")	+ base64);
	}

	
	/**
	 * Writes one text element at x, y with the font name, the alignment and the text; only
	 * fillTextGrid calls it.
	 */
	private void addText(final String text, final long x, final long y,
			final long width,
			final long height,
			final int align) {
		final Element t = XmlUtil.appendElement(root, DiagramFigureList
				.decodeString(""));
		t.setAttribute(DiagramUtilLabels.decodeString(""), String.valueOf(x));
		t.setAttribute(DiagramFigureList
				.decodeString(""), String.valueOf(y));

		t.setAttribute(DiagramUtilLabels.decodeString(""), this.fontName);
		t.setAttribute(DiagramFigureList
				.decodeString(""), String.valueOf(align));
		
		
		t.setAttribute(DiagramUtilLabels.decodeString(""), DiagramFigureList.decodeString(""));
		
		
		t.setTextContent(text);
	}
	
	/**
	 * Tiles txt over the box in a staggered grid, with copies 2 * charWidth apart inside a row.
	 * For x = 0, w = 100 and charWidth = 10, row 0 gets 10, 30, 50, 70 and row 1 gets 0, 20, 40,
	 * 60, 80. For y = 0, h = 50 and lineHeight = 10, rows run at y0 = 0 and 30, and y0 = 60 ends
	 * the loop.
	 */
	public void fillTextGrid(final String txt, final long x, final long y,
			 final long w,  final long h, final long charWidth,
			final long lineHeight, final int align) {
		long y0 = y;
		// rows alternate between starting one character width in and starting at x
		for (int i = 0; y0 < y + h - lineHeight; i = i == 0 ? 1 : 0) {
			long x0;
			if (i == 0) {
				x0 = x + charWidth;
			} else {
				x0 = x;
			}
			for (; x0 < x + w - charWidth; x0 += 2 * charWidth) {
				addText(txt, x0, y0,
						charWidth,
						lineHeight,
						align);
			}
			// These three additions give a row step of 3 * lineHeight.
			y0 += 1 * lineHeight;
			y0 += 1 * lineHeight;
			y0 += 1 * lineHeight;
		}
	}

	/**
	 * Bold, italic and underline each add an attribute only when they are true. w is written
	 * twice, under two attributes.
	 */
	void addLabel(final String text, final int align, final boolean textBold,
			final boolean textItalic, final boolean textUnderline,
			final PrimitiveRGB c, final long x, final long y, final long w,
			final long h) {
		final Element t = XmlUtil.appendElement(root, DiagramUtilLabels.decodeString(""));
		t.setAttribute(DiagramFigureList
				.decodeString(""), String.valueOf(x));
		t.setAttribute(DiagramUtilLabels.decodeString(""), String.valueOf(y));
		t.setAttribute(DiagramFigureList
				.decodeString(""), String.valueOf(w));
		t.setAttribute(DiagramUtilLabels.decodeString(""), String.valueOf(h));

		t.setAttribute(DiagramFigureList.decodeString(""), this.fontName);
		
		t.setAttribute(DiagramUtilLabels.decodeString(""), String.valueOf(align));
		if (textBold) {
			t.setAttribute(DiagramFigureList
					.decodeString(""), DiagramUtilLabels.decodeString(""));
		}
		if (textItalic) {
			t.setAttribute(DiagramFigureList
					.decodeString(""), DiagramUtilLabels.decodeString(""));
		}
		t.setAttribute(DiagramFigureList
				.decodeString(""), c.toHex());
		t.setAttribute(DiagramUtilLabels.decodeString(""), DiagramFigureList
				.decodeString(""));
		t.setAttribute(DiagramUtilLabels.decodeString(""), String.valueOf(w));
		t.setAttribute(DiagramFigureList
				.decodeString(""), DiagramUtilLabels
				.decodeString(""));
		t.setTextContent(text);

		t.setAttribute(DiagramFigureList
				.decodeString(""), DiagramUtilLabels
				.decodeString(""));

		if (textUnderline) {
			t.setAttribute(DiagramFigureList
					.decodeString(""), DiagramUtilLabels.decodeString(""));
		}
	}
}
