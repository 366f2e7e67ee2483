/*
 * Keeps a diagram's title and decides which members the diagram shows. A filter script that parses
 * without errors replaces the filter in force, along with its text. includes asks that filter when
 * it is not empty; otherwise it asks the registry's default display style. It shows everything
 * when neither exists. The filter methods synchronize on this object.
 */
package com.renretro.figures.common.root;

import com.renretro.filters.common.registry.DisplayStyleRegistry;
import com.renretro.filters.common.text.FilterScript;
import com.renretro.filters.common.text.IParsingTrace;
import com.renretro.model.common.members.IModelMember;

/**
 * The diagram-level state of a canvas: its title and its filter. The filter is the diagram's own filter script
 * when it has one, else the default display style of the registry.
 */
public class RootFigure {

	private final DisplayStyleRegistry registry;
	private String title;
	/**
	 * Starts as "", the same value stored for a null script, so getFilterScript never returns
	 * null.
	 */
	private String filterScript = "";
	private FilterScript filter;
	private FilterScript displayStyle;

	/**
	 * @param registry the display styles; may be null
	 */
	public RootFigure(DisplayStyleRegistry registry) {
		this.registry = registry;
	}

	/**
	 * @return the title of the diagram, may be null
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title of the diagram
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the filter script in force, "" if none was applied
	 */
	public synchronized String getFilterScript() {
		return filterScript;
	}

	/**
	 * Parses the given filter script and, when it has no errors, makes it the filter of the diagram.
	 * 
	 * @param script the script; null or empty shows everything the display style shows
	 * @return the result of the parse: its errors, and whether the rules changed
	 */
	public synchronized IParsingTrace applyFilterScript(String script) {
		// The filter in force is passed to the parse along with the text; the trace reports the
		// errors and whether the rules changed.
		FilterScript parsed = FilterScript.parse(script, filter);
		// On errors neither the filter nor the stored text changes, so the diagram keeps its last
		// good filter. The trace is returned either way.
		if (!parsed.getTrace().hasErrors()) {
			filter = parsed;
			filterScript = script == null ? "" : script;
		}
		return parsed.getTrace();
	}

	/**
	 * @param member a type or member of the diagram
	 * @return whether the filter of the diagram shows it
	 */
	public synchronized boolean includes(IModelMember member) {
		// A null member counts as shown.
		if (member == null) {
			return true;
		}
		if (filter != null && !filter.isEmpty()) {
			return filter.includes(member);
		}
		// The default style is fetched on first need and then kept; if the registry returns null,
		// it is asked again on the next call.
		if (displayStyle == null && registry != null) {
			displayStyle = registry.getDisplayStyle(null);
		}
		// With no display style at all, every member is shown.
		return displayStyle == null || displayStyle.includes(member);
	}
}
