/*
 * Zooms the diagram of the active editor in and then posts a DiagramEvent on the EventBus.
 * Enablement is computed once, in the constructor, from whatever diagram is active at that moment.
 * It needs an unlocked viewport and at least one model element. With no active diagram editor, the
 * default state remains.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.EventBus;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.diagram.util.DiagramImages;

/**
 * Zooms into the active diagram.
 */
public class ZoomInAction extends DiagramAction {
	
	/**
	 * Configure the action.
	 */
	public ZoomInAction() {
		super();
		setText(DiagramFigureList.decodeString(""));
		setToolTipText(DiagramFigureList.decodeString(""));
		setAccelerator('+');
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(DiagramFigureList.decodeString("")));
		
		DiagramCanvas diagram = getDiagram();
		if (diagram == null) 
			return;
		
		setEnabled(diagram.isViewportUnlocked() && diagram.getDiagramModel().count() > 0);
	}

	/**
	 * Zooms the diagram and notifies listeners.
	 */
	public void run() {
		DiagramCanvas diagram = getDiagram();
		if (diagram == null) 
			return;
		// The cast selects the Point2 overload. Passing null supplies no zoom center point.
		diagram.zoomAtPointUnlessLocked((Point2) null);
		// The event is posted only after zooming, so listeners see the new zoom.
		EventBus.instance.post(new DiagramEvent(this, diagram));
	}
}
