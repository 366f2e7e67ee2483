/*
 * Maps the three known style names to filter scripts kept in a preference store, and registers the
 * built-in scripts as the store's defaults in the constructor. getDisplayStyle parses the stored
 * text on every call, so a script edited in the preferences takes effect at the next look-up.
 * getModelTypeFilter hands out the same parsed script, used as a type filter.
 */
package com.renretro.filters.common.registry;

import com.renretro.filters.common.model.IModelTypeFilter;
import com.renretro.filters.common.text.FilterScript;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The named display styles. A display style is a filter script; the scripts are kept in the filters' preference
 * store (key {@link #KEY_PREFIX} + name), with built-in defaults.
 */
public class DisplayStyleRegistry {

	/** the style used when no style is named: library types are left out */
	public static final String DEFAULT_STYLE = "default";

	/** the style that shows every type and member */
	public static final String ALL_STYLE = "all";

	/** the style that shows the public API of the source types */
	public static final String API_STYLE = "api";

	/** the prefix of the preference keys of the style scripts */
	public static final String KEY_PREFIX = "displayStyle.";

	/**
	 * Only these names are looked up; any other name gives null, even if the store holds a key for
	 * it.
	 */
	private static final List<String> NAMES = Collections
			.unmodifiableList(Arrays.asList(DEFAULT_STYLE, ALL_STYLE, API_STYLE));

	private final IPreferenceStore store;

	/**
	 * @param store
	 *            the store holding the style scripts; the built-in scripts become its defaults.
	 */
	public DisplayStyleRegistry(IPreferenceStore store) {
		this.store = store;
		// setDefault leaves a value the user stored in place; getString returns these defaults
		// only when no such value exists.
		store.setDefault(KEY_PREFIX + DEFAULT_STYLE, "hide binary\n");
		store.setDefault(KEY_PREFIX + ALL_STYLE, "");
		store.setDefault(KEY_PREFIX + API_STYLE, "hide binary\nhide private\nhide package\nhide protected\n");
	}

	/**
	 * @param name
	 *            a style name; null or "" for the {@link #DEFAULT_STYLE}.
	 * @return the style's parsed script, or null for an unknown style or a script with errors.
	 */
	public FilterScript getDisplayStyle(String name) {
		if (name == null || name.isEmpty()) {
			name = DEFAULT_STYLE;
		}
		if (!NAMES.contains(name)) {
			return null;
		}
		// Parsed with no previous script, so the trace's bindings flag is not used here; an error
		// in any one line rejects the whole script.
		FilterScript script = FilterScript.parse(name, store.getString(KEY_PREFIX + name), null);
		return script.getTrace().hasErrors() ? null : script;
	}

	/**
	 * @param displayStyleName
	 *            a style name; null or "" for the {@link #DEFAULT_STYLE}.
	 * @return the type filter of the style, or null for an unknown style.
	 */
	public IModelTypeFilter getModelTypeFilter(String displayStyleName) {
		return getDisplayStyle(displayStyleName);
	}
}
