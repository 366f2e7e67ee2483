package com.renretro.structureviews.diagram;

import com.renretro.figures.common.drawing.util.FontFactory;
import com.renretro.figures.common.drawing.util.Layer;
import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Rect;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.diagram.util.BaseFontFactory;
import com.renretro.structureviews.io.DiagramXmlWriter;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * A variant of the {@link CanvasFontFactory} for print jobs.
 * 
 */
class PrintFontFactory extends BaseFontFactory {

	/**
	 * The graphics context.
	 */
	final GC gc;

	/**
	 * DiagramFonts owning this FontFactory
	 */
	final DiagramFonts owner;

	/**
	 * The {@link Layer} this factory is used for.
	 */
	final Layer context;

	/**
	 * Constructor.
	 * @param owner DiagramFonts owning this FontFactory
	 * @param gc the context to use for measuring text, etc.
	 * @param context the layer returned by {@link #getLayer()}.
	 */
	PrintFontFactory(DiagramFonts owner, GC gc,
			Layer context) {
		super(gc, Display.getDefault(),
				owner.options, 1, Size.DEFAULT,
				false);

		this.owner = owner;
		this.gc = gc;
		this.context = context;
	}

	@Override
	protected Font createFont(int size, boolean bold,
			boolean italic) {
		return com.swtdesigner.SWTResourceManager.getFont(fontName, size,
				getStyle(bold, italic));
	}

	@Override
	public Layer getLayer() {
		return context;
	}

	public FontFactory forLayer(Position position,
			Layer layer) {
		Log.error(ScrollSynchronizer.decode(""), 5);
		return null;
	}

	public void translate(Rect translate) {
		Log.error(DiagramXmlWriter.decodeString(""), 4);
	}
}
