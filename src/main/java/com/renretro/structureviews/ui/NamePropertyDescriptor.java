/*
 * Shows the font name of the open diagram's viewport, or null when FilePropertySource found no
 * diagram for the file.
 */
package com.renretro.structureviews.ui;

import com.renretro.structureviews.diagram.DiagramFigureList;

class NamePropertyDescriptor extends FilePropertySource.AbstractDescriptor {
	
	@Override
	public String getValue() {
		if(this.source.diagram == null) {
			return null;
		}
		return this.source.diagram.getViewport().getFontName();
	}

	NamePropertyDescriptor(final FilePropertySource filePropertySource) {
		filePropertySource.super(NamePropertyDescriptor.class.getName(), DiagramFigureList.$(""));
		this.source = filePropertySource;
	}
	
	final FilePropertySource source;
}
