package com.renretro.figures.common.arrange;

/**
 * Tells a long layout whether it must stop (e.g. the job running it was cancelled).
 */
public interface CancelCheck {

	/**
	 * @return whether the layout must stop
	 */
	boolean isCancelled();
}
