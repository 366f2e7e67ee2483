package com.renretro.figures.common.controller;

import com.renretro.figures.common.messages.Message;

/**
 * Asks the figures, when the diagram gains the focus, whether one of them needs a new layout.
 */
public class ActiveCheck extends Message {

	/** Set by a figure that needs a new layout. */
	public boolean active;
}
