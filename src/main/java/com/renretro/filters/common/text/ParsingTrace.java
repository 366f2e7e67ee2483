/*
 * Collects error messages, each prefixed with its line, and a bindings flag; FilterScript.parse
 * fills both through the package-private mutators.
 */
package com.renretro.filters.common.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The parsing trace of a {@link FilterScript}.
 */
public class ParsingTrace implements IParsingTrace {

	private final List<String> errors = new ArrayList<String>();

	private boolean bindingsChanged;

	void addError(int line, String message) {
		errors.add("line " + line + ": " + message);
	}

	void setBindingsChanged(boolean changed) {
		bindingsChanged = changed;
	}

	public boolean haveBindingsChanged() {
		// Errors mask the flag, so a rejected script never reports a change.
		return bindingsChanged && errors.isEmpty();
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public List<String> getErrors() {
		return Collections.unmodifiableList(errors);
	}

	@Override
	public String toString() {
		return String.join("\n", errors);
	}
}
