/*
 * Offers a fixed set of event channels as singleton constants, each with its own listener list;
 * the private constructor allows no others. Posting on a channel calls that channel's listeners in
 * order on the calling thread, then the listeners of the catch-all channel. Both groups receive
 * the channel the event was posted on.
 */
package com.renretro.core.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A channel for diagram events. Each constant is a channel. An event is delivered synchronously on the
 * posting thread to the listeners of its channel, then to the listeners of {@link #instance}, which hear
 * every channel.
 */
public final class EventBus {

	/** The types or figures of a diagram changed. */
	public static final EventBus MODEL_CHANGED = new EventBus();
	/** The selection in a diagram changed; events are DiagramSelectionEvents. */
	public static final EventBus SELECTION_CHANGED = new EventBus();
	/** The display settings changed. */
	public static final EventBus SETTINGS_CHANGED = new EventBus();
	/** The visible part of a diagram changed. */
	public static final EventBus VIEWPORT_CHANGED = new EventBus();
	/** The contents of a diagram changed (added, removed or moved figures, a finished layout). */
	public static final EventBus DIAGRAM_CHANGED = new EventBus();
	/** A layout was started or changed. */
	public static final EventBus layoutChanged = new EventBus();
	/** The state of a diagram (focus, selection, drawing state) changed. */
	public static final EventBus stateChanged = new EventBus();
	/** A diagram or its editor was activated. */
	public static final EventBus activated = new EventBus();
	/** Every event posted anywhere; events posted here reach only its own listeners. */
	public static final EventBus instance = new EventBus();

	/**
	 * The list is copy-on-write, so a listener may add or remove listeners inside eventHappened
	 * while a post is walking the list.
	 */
	private final List<DiagramEventListener> listeners = new CopyOnWriteArrayList<DiagramEventListener>();

	private EventBus() {
	}

	/**
	 * Adds a listener to this channel.
	 */
	public void addListener(DiagramEventListener l) {
		// A listener added twice is kept once, so it hears each event only once per channel.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * Removes a listener from this channel.
	 */
	public void removeListener(DiagramEventListener l) {
		listeners.remove(l);
	}

	/**
	 * Delivers the event to the listeners of this channel, then to those of {@link #instance}.
	 */
	public void post(DiagramEvent e) {
		for (DiagramEventListener l : listeners) {
			l.eventHappened(e, this);
		}
		// Keeps an event posted on the catch-all channel from reaching its listeners twice. A
		// listener registered both on a channel and on the catch-all still hears that channel's
		// events twice.
		if (this != instance) {
			for (DiagramEventListener l : instance.listeners) {
				l.eventHappened(e, this);
			}
		}
	}
}
