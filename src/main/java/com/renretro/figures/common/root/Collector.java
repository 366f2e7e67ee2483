package com.renretro.figures.common.root;

import com.renretro.figures.common.boxes.FigureElement;

/**
 * A predicate choosing the elements collected from the figure tree.
 */
public interface Collector {

	/**
	 * @param element an element of the figure tree
	 * @return whether the element is collected
	 */
	boolean accepts(FigureElement element);
}
