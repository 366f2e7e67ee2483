package com.renretro.filters.common.text;

import java.util.List;

/**
 * The outcome of parsing a filter script: the errors found, and whether the script's rules (its bindings of
 * selectors to show/hide) differ from those in force before.
 */
public interface IParsingTrace {

	/**
	 * @return true when the script parsed without errors and its rules differ from the previous ones, so the diagram
	 *         must be laid out again.
	 */
	boolean haveBindingsChanged();

	/**
	 * @return true when the script has errors; such a script is not applied.
	 */
	boolean hasErrors();

	/**
	 * @return the error messages, each naming its line; empty when there is none.
	 */
	List<String> getErrors();
}
