/*
 * Wraps a named predicate over IModelType as an IModelTypeFilter, and builds the fixed list behind
 * IModelTypeFilter.ALL_TYPE_FILTERS from JDT flag tests and the type's own queries.
 */
package com.renretro.filters.common.model;

import com.renretro.model.common.members.IModelType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jdt.core.Flags;

/**
 * A basic type filter, by kind, origin or nesting of the type.
 */
public class TypeKindFilter implements IModelTypeFilter {

	private final String name;

	private final Predicate<IModelType> test;

	/**
	 * @param name
	 *            the name shown to the user.
	 * @param test
	 *            the test of a type.
	 */
	public TypeKindFilter(String name, Predicate<IModelType> test) {
		this.name = name;
		this.test = test;
	}

	static List<IModelTypeFilter> createAll() {
		// The list is unmodifiable, and its filters overlap. For example, an interface passes both
		// "Interfaces" and "Abstract types", and every type passes exactly one of "Source types"
		// and "Library types".
		return Collections.unmodifiableList(Arrays.<IModelTypeFilter> asList(
				new TypeKindFilter("Classes", t -> !t.isInterface() && !Flags.isEnum(t.getFlags())),
				new TypeKindFilter("Interfaces", t -> t.isInterface()),
				new TypeKindFilter("Enums", t -> Flags.isEnum(t.getFlags())),
				new TypeKindFilter("Abstract types", t -> t.isInterface() || Flags.isAbstract(t.getFlags())),
				new TypeKindFilter("Public types", t -> Flags.isPublic(t.getFlags())),
				new TypeKindFilter("Source types", t -> !t.isBinary()),
				new TypeKindFilter("Library types", t -> t.isBinary()),
				new TypeKindFilter("Top-level types", t -> t.isTopLevel()),
				new TypeKindFilter("Nested types", t -> !t.isTopLevel())));
	}

	public boolean includes(IModelType type, List<IModelTypeFilter> visited) {
		// The visited list is ignored because this filter contains no others; a null type is never
		// included.
		return type != null && test.test(type);
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
