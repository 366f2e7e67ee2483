/*
 * Shows the number returned by the open diagram model's count() as a decimal string, or null when
 * FilePropertySource found no diagram for the file.
 */
package com.renretro.structureviews.ui;

import com.renretro.structureviews.io.DiagramExporter;

class CountPropertyDescriptor extends FilePropertySource.AbstractDescriptor {
	
	@Override
	public String getValue() {
		if(this.source.diagram == null) {
			return null;
		}
		return Integer.toString(this.source.diagram.getDiagramModel().count());
	}

	CountPropertyDescriptor(final FilePropertySource filePropertySource) {
		// The qualified class name is the property id that FilePropertySource matches in
		// getPropertyValue.
		filePropertySource.super(CountPropertyDescriptor.class.getName(), DiagramExporter.$(""));
		this.source = filePropertySource;
	}
	
	final FilePropertySource source;
}
