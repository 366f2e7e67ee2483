package com.renretro.structureviews.ui.actions;

import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.EventBus;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.io.DiagramXmlWriter;

/**
 * Allows to zoom out of the active diagram.
 */
public class ZoomOutAction extends DiagramAction {

	/**
	 * Configure the action; it is enabled only if the diagram allows
	 * zooming and is not empty.
	 */
	public ZoomOutAction() {
		super();
		setText(DiagramFigureList.decodeString(""));
		setToolTipText(DiagramXmlWriter.decodeString(""));
		setAccelerator('-');
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor
				(DiagramFigureList.decodeString("")));

		DiagramCanvas diagram = getDiagram();
		if (diagram == null) 
			return;

		setEnabled(diagram.isZoomTooSmall() && diagram.getDiagramModel().count() > 0);
	}

	/**
	 * Actually zoom the diagram.
	 */
	public void run() {
		DiagramCanvas diagram = getDiagram();
		if (diagram == null) 
			return;

		diagram.zoomAtPoint((Point2) null);
		EventBus.instance.post(new DiagramEvent(this, diagram));
	}
}
