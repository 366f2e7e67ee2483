package com.renretro.structureviews.diagram;

import com.renretro.figures.common.drawing.util.FontFactory;
import com.renretro.figures.common.drawing.util.Layer;
import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Rect;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.diagram.util.BaseFontFactory;
import com.renretro.structureviews.io.LoadCancelledException;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Font factory drawing on the canvas of its owning {@link DiagramFonts}
 * with a given zoom factor.
 * 
 */
class CanvasFontFactory extends BaseFontFactory {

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
	 * @param zoom the zoom factor.
	 * @param size the size passed to the base factory.
	 * @param context the layer returned by {@link #getLayer()}.
	 */
	CanvasFontFactory(DiagramFonts owner, double zoom,
			Size size, Layer context) {
		super(owner.gc, Display.getDefault(),
				owner.options, zoom, size, false);

		this.owner = owner;
		this.context = context;
	}

	@Override
	public Layer getLayer() {
		return context;
	}

	public void translate(Rect translate) {
		Log.error(ScrollSynchronizer.decode(""), 4);
	}

	/**
	 * Obtain a font with the given size and style
	 * @param size the font size
	 * @param bold - whether the font should be formatted as bold
	 * @param italic - whether the font should be formatted as italic
	 * @return styled font
	 */
	@Override
	protected Font createFont(int size, boolean bold,
			boolean italic) {
		return com.swtdesigner.SWTResourceManager.getFont(fontName, size,
				getStyle(bold, italic));
	}

	public FontFactory forLayer(Position position,
			Layer layer) {
		Log.error(LoadCancelledException.decodeString(""), 5);
		return null;
	}
}
