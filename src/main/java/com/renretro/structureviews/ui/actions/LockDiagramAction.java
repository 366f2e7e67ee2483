/*
 * Toggles the lock of the active diagram's editor and keeps the action's checked state equal to
 * that lock. It then posts a DiagramEvent to EventBus.instance so that listeners see the change.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.EventBus;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.io.LoadCancelledException;
import com.renretro.structureviews.ui.DiagramEditor;

/**
 * Locks the active diagram against changes, or unlocks it: a locked diagram is read-only.
 */
public class LockDiagramAction extends DiagramAction {

	/**
	 * Initialize this action; it is checked while the active diagram is locked.
	 */
	public LockDiagramAction() {
		super();
		setText(LoadCancelledException.decodeString(""));
		setToolTipText(LoadCancelledException.decodeString(""));
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(LoadCancelledException.decodeString("")));
		// The checked state comes from the diagram that is active at construction; only run
		// updates it later.
		DiagramCanvas diagram = getDiagram();
		setChecked(diagram != null && diagram.getEditor().isLocked());
	}

	/**
	 * Switches the lock of the active diagram and notifies listeners.
	 */
	public void run() {
		DiagramCanvas diagram = getDiagram();
		if (diagram == null)
			return;
		DiagramEditor editor = diagram.getEditor();
		editor.setLocked(!editor.isLocked());
		// Reads the state back from the editor instead of flipping the action's own flag, so the
		// check mark follows the editor even if the two had drifted apart.
		setChecked(editor.isLocked());
		// The event names this action as its source and the diagram as its subject.
		EventBus.instance.post(new DiagramEvent(this, diagram));
	}
}
