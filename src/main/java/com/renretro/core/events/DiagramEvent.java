/*
 * An immutable pair of the posting object and the diagram concerned. It is handed unchanged to
 * every listener that hears it on an EventBus channel.
 */
package com.renretro.core.events;

/**
 * Something that happened in or to a diagram, posted on an {@link EventBus} channel.
 */
public class DiagramEvent {

	/** The object that posted the event. */
	public final Object source;

	/** The diagram concerned, or null. */
	public final Object diagram;

	/**
	 * @param source the object posting the event
	 * @param diagram the diagram concerned, or null
	 */
	public DiagramEvent(Object source, Object diagram) {
		this.source = source;
		this.diagram = diagram;
	}
}
