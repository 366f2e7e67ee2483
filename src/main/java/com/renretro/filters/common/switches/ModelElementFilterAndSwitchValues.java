/*
 * Holds a fixed choice of filters plus string switch values, and is itself a filter that combines
 * them: match all or match any, then optionally inverted. includes walks the chosen filters with a
 * shared visited list. A choice that contains itself, directly or through other composite filters,
 * therefore ends instead of recursing forever.
 */
package com.renretro.filters.common.switches;

import com.renretro.filters.common.model.IModelTypeFilter;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A choice of type filters and the switch values that combine them, as made in the filter dialog.
 */
public class ModelElementFilterAndSwitchValues implements IModelTypeFilter {

	/** switch: how the chosen filters combine, {@link #MATCH_ALL} or {@link #MATCH_ANY} */
	public static final String SWITCH_MATCH = "match";

	/** value of {@link #SWITCH_MATCH}: a type must pass every chosen filter */
	public static final String MATCH_ALL = "all";

	/** value of {@link #SWITCH_MATCH}: a type must pass one of the chosen filters */
	public static final String MATCH_ANY = "any";

	/** switch: "true" to take the types the filters reject instead */
	public static final String SWITCH_INVERT = "invert";

	private final List<IModelTypeFilter> filters;

	private final Map<String, String> switchValues;

	/**
	 * @param filters
	 *            the chosen filters.
	 * @param switchValues
	 *            the switch values, by switch id.
	 */
	public ModelElementFilterAndSwitchValues(List<IModelTypeFilter> filters, Map<String, String> switchValues) {
		// Copied, so later changes to the caller's list or map do not reach this instance.
		this.filters = Collections.unmodifiableList(new ArrayList<IModelTypeFilter>(filters));
		this.switchValues = Collections.unmodifiableMap(new LinkedHashMap<String, String>(switchValues));
	}

	/**
	 * @return the chosen filters.
	 */
	public List<IModelTypeFilter> getFilters() {
		return filters;
	}

	/**
	 * @return the value of a switch, or null when it is not set.
	 */
	public String getSwitchValue(String switchId) {
		return switchValues.get(switchId);
	}

	/**
	 * @return true when the type passes the chosen filters as the switches combine them (with no filter chosen, every
	 *         type passes).
	 */
	public boolean includes(IModelType type) {
		return includes(type, new ArrayList<IModelTypeFilter>());
	}

	public boolean includes(IModelType type, List<IModelTypeFilter> visited) {
		// A filter met again on the current path returns true without applying its invert switch.
		if (visited.contains(this)) {
			return true;
		}
		visited.add(this);
		boolean any = MATCH_ANY.equals(switchValues.get(SWITCH_MATCH));
		// The start value decides the empty case: with no filter chosen, both match-all and
		// match-any give true before inversion. Example: match-any over Classes and Interfaces,
		// applied to an enum, finds no passing filter and stays false; with invert "true" it
		// returns true.
		boolean result = !any || filters.isEmpty();
		for (IModelTypeFilter filter : filters) {
			boolean passes = filter.includes(type, visited);
			if (any && passes) {
				result = true;
				break;
			}
			if (!any && !passes) {
				result = false;
				break;
			}
		}
		// Removed again so that a sibling branch may evaluate this filter too; only nesting on a
		// single path counts as a cycle.
		visited.remove(this);
		return Boolean.parseBoolean(switchValues.get(SWITCH_INVERT)) ? !result : result;
	}

	public String getName() {
		StringBuilder b = new StringBuilder();
		for (IModelTypeFilter filter : filters) {
			if (b.length() > 0) {
				b.append(MATCH_ANY.equals(switchValues.get(SWITCH_MATCH)) ? " | " : " & ");
			}
			b.append(filter.getName());
		}
		return b.toString();
	}
}
