package com.renretro.core.events;

/**
 * Receives the events posted on the {@link EventBus} channels it listens on.
 */
public interface DiagramEventListener {

	/**
	 * Called on the posting thread.
	 * 
	 * @param event the event
	 * @param channel the channel it was posted on
	 */
	void eventHappened(DiagramEvent event, EventBus channel);
}
