package com.renretro.filters.common.model;

import com.renretro.model.common.members.IModelType;

import java.util.List;

/**
 * Decides whether a type belongs to a set of types, e.g. the types a display style shows.
 */
public interface IModelTypeFilter {

	/** the basic filters, by kind of type, offered in the filter dialog */
	List<IModelTypeFilter> ALL_TYPE_FILTERS = TypeKindFilter.createAll();

	/**
	 * @param type
	 *            the type to test.
	 * @param visited
	 *            the filters already being evaluated (composite filters add themselves, and a filter met again
	 *            includes the type), an empty list at the start.
	 * @return true when the filter includes the type.
	 */
	boolean includes(IModelType type, List<IModelTypeFilter> visited);

	/**
	 * @return the name shown to the user.
	 */
	String getName();
}
