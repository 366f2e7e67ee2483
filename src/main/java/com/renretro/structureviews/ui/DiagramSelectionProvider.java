/*
 * Holds a single JFace selection and pushes each new one to registered listeners. setSelection
 * stores the value, then notifies every listener synchronously in registration order with a fresh
 * event, even when the value is unchanged. getSelection returns null until the first set.
 */
package com.renretro.structureviews.ui;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class DiagramSelectionProvider implements ISelectionProvider {

	private ISelection selection;
	/**
	 * A list, not a set: adding the same listener twice makes it receive each change twice, and
	 * one remove drops only one occurrence.
	 */
	private final ArrayList<ISelectionChangedListener> listeners = new ArrayList<ISelectionChangedListener>();

	@Override
	public void setSelection(ISelection selection) {
		this.selection = selection;
		// The enhanced for loop iterates the list directly, so a listener that adds or removes
		// listeners while being notified triggers a ConcurrentModificationException.
		for (ISelectionChangedListener listener : listeners) {
			listener.selectionChanged(new SelectionChangedEvent(this, this.selection));
		}
	}

	@Override
	public ISelection getSelection() {
		return selection;
	}
	
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}
	
	
}
