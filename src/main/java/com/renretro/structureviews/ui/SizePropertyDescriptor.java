/*
 * Shows the width and height of the diagram's current region bounds, each rounded to an integer
 * with the text from DiagramPrinter.$ between them, or null when there is no diagram.
 */
package com.renretro.structureviews.ui;

import com.renretro.figures.common.drawing.util.Dimension2;
import com.renretro.figures.common.util.NumberUtil;
import com.renretro.structureviews.render.DiagramPrinter;

class SizePropertyDescriptor extends FilePropertySource.AbstractDescriptor {
	
	@Override
	public String getValue() {
		if(this.source.diagram == null) {
			return null;
		}
		// A region without bounds also gives null, so no partial size string is built.
		if(this.source.diagram.getCurrentRegion().getBounds() == null) {
			return null;
		}
		final Dimension2 d = this.source.diagram.getCurrentRegion().getBounds().size();
		return Integer.toString(NumberUtil.round(d.width())) + DiagramPrinter.$("") + Integer.toString(NumberUtil.round(d.height()));
	}

	public SizePropertyDescriptor(final FilePropertySource filePropertySource) {
		filePropertySource.super(SizePropertyDescriptor.class.getName(), DiagramPrinter.$(""));
		this.source = filePropertySource;
	}
	
	final FilePropertySource source;
}
