/*
 * Paints one image at the top-left corner, looking it up by key in the shared DiagramImages
 * registry on each paint.
 */
package com.renretro.structureviews.ui;

import com.renretro.structureviews.diagram.util.DiagramImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class ImagePanel extends Composite implements PaintListener {

	private final String imageKey;

	@Override
	public void paintControl(final PaintEvent e) {
		e.gc.drawImage(DiagramImages.getInstance().getImage(this.imageKey), 0, 0);
	}

	/**
	 * Reports the image's own width and height rather than the widget size, so getSize ignores the
	 * 400x130 set in the constructor.
	 */
	@Override
	public org.eclipse.swt.graphics.Point getSize() {
		org.eclipse.swt.graphics.Rectangle bounds = DiagramImages.getInstance().getImage(this.imageKey).getBounds();
		return new Point(bounds.width, bounds.height);
	}

	public ImagePanel(final Composite composite, final String filename) {
		super(composite, SWT.NONE);
		this.addPaintListener(this);
		this.imageKey = filename;
		this.setSize(new Point(400, 130));
	}

}
