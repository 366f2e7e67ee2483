/*
 * Records the viewport of a diagram editor's canvas as an entry in the workbench navigation
 * history and shows it again on navigation. The viewport lives only in memory: saveState writes
 * nothing and restoreState clears it. A location restored from a memento therefore neither
 * restores anything nor merges.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.figures.common.drawing.util.Viewport;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.ui.DiagramEditor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.NavigationLocation;

/**
 * A place in the navigation history of a diagram editor: the viewport (visible area and zoom) of its diagram.
 */
public class DiagramNavigationLocation extends NavigationLocation {

	/** The viewport to return to; <code>null</code> after a restart, when no viewport is known. */
	private Viewport viewport;

	/**
	 * Creates the location.
	 * 
	 * @param editor the diagram editor
	 * @param viewport the viewport of its diagram
	 */
	public DiagramNavigationLocation(IEditorPart editor, Viewport viewport) {
		super(editor);
		this.viewport = viewport;
	}

	/**
	 * Viewports are not kept across sessions.
	 */
	public void saveState(IMemento memento) {
		// nothing to keep
	}

	/**
	 * Viewports are not kept across sessions.
	 */
	public void restoreState(IMemento memento) {
		// With the viewport cleared, restoreLocation returns at once and mergeInto refuses to
		// merge.
		viewport = null;
	}

	/**
	 * Shows the viewport again, without adding a new location.
	 */
	public void restoreLocation() {
		// The editor may be of another kind, or its diagram may be gone or disposed, by the time
		// the location is revisited; in those cases nothing happens.
		if (viewport == null || !(getEditorPart() instanceof DiagramEditor))
			return;
		DiagramCanvas diagram = ((DiagramEditor) getEditorPart()).getDiagram();
		if (diagram == null || diagram.isDisposed())
			return;
		diagram.setViewport(viewport, false, true);
	}

	/**
	 * Merges when the other location is this editor at the same viewport.
	 */
	public boolean mergeInto(INavigationLocation currentLocation) {
		if (!(currentLocation instanceof DiagramNavigationLocation))
			return false;
		DiagramNavigationLocation other = (DiagramNavigationLocation) currentLocation;
		// Only the very same editor instance with an equal viewport merges; a location without a
		// viewport never merges.
		return other.getEditorPart() == getEditorPart() && viewport != null && viewport.equals(other.viewport);
	}

	/**
	 * The location is a snapshot and does not follow the diagram.
	 */
	public void update() {
		// nothing to update
	}
}
