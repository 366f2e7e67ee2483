package com.renretro.filters.api.ui;

import com.renretro.filters.common.text.IParsingTrace;

/**
 * Something showing a diagram whose filter script can be edited, e.g. the diagram editor.
 */
public interface FilterScriptHolder {

	/**
	 * Parses and applies a filter script; a script with errors is not applied.
	 * 
	 * @return the parsing trace, or null when there is no diagram.
	 */
	IParsingTrace setFilterScript(String script);

	/**
	 * @return the filter script in force, "" when there is none.
	 */
	String getFilterScript();

	/**
	 * Tells the holder that switch values changed, so it lays out its diagram again.
	 */
	void switchValuesUpdated();
}
