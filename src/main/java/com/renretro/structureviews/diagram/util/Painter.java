/*
 * Callback that draws onto a supplied SWT graphics context.
 */
package com.renretro.structureviews.diagram.util;

import org.eclipse.swt.graphics.GC;

public interface Painter {

	public void paint(final GC gc);

}
