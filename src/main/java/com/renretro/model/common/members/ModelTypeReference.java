/*
 * Immutable description of a declared type, built from a raw model type or only a name, plus type
 * arguments, array dimensions and a contained type. createDisplayName rebuilds source-like text
 * from those parts. It prefers the model type's own names and otherwise uses the stored name,
 * shortened by a regular expression when unqualified text is asked for. toString gives the
 * qualified form.
 */
package com.renretro.model.common.members;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A declared type as written in the code, e.g. the type of a field: the raw type, its type arguments, its array
 * dimensions, and the type it is "about" (the element type of an array or a collection).
 */
public class ModelTypeReference {

	/** a qualified Java name: package and enclosing type prefixes followed by the simple name */
	private static final Pattern QUALIFIED_NAME = Pattern.compile("(?:[\\p{L}_$][\\p{L}\\p{N}_$]*\\.)+([\\p{L}_$][\\p{L}\\p{N}_$]*)");

	/**
	 * The stored name is used for display only when rawType is null.
	 */
	private final String name;

	private final IModelType rawType;

	private final int arrayDimensions;

	private final List<String> typeArguments;

	private final IModelType containedType;

	private final boolean varargs;

	/**
	 * Creates a reference to a type of the model.
	 * 
	 * @param rawType
	 *            the type without arguments and array dimensions.
	 * @param arrayDimensions
	 *            the number of array dimensions, 0 for none.
	 * @param typeArguments
	 *            the type arguments as written, qualified when they could be resolved.
	 * @param containedType
	 *            the type the reference is about: the element type of an array or a collection.
	 * @param varargs
	 *            whether the last array dimension is a variable argument list.
	 */
	public ModelTypeReference(IModelType rawType, int arrayDimensions, List<String> typeArguments,
			IModelType containedType, boolean varargs) {
		// A null raw type gives an empty name, so the text then starts with any arguments or
		// brackets.
		this(rawType == null ? "" : rawType.getFullyQualifiedName(), rawType, arrayDimensions, typeArguments,
				containedType, varargs);
	}

	/**
	 * Creates a reference whose raw type may be no type of the model (a primitive type, a type variable or a type
	 * that cannot be resolved).
	 * 
	 * @param name
	 *            the name of the raw type, qualified when it is known.
	 * @param rawType
	 *            the raw type, or null.
	 */
	public ModelTypeReference(String name, IModelType rawType, int arrayDimensions, List<String> typeArguments,
			IModelType containedType, boolean varargs) {
		this.name = name;
		this.rawType = rawType;
		this.arrayDimensions = arrayDimensions;
		// The arguments are copied and made unmodifiable, so later changes to the caller's list do
		// not reach the reference. Null becomes an empty list, so rendering needs no null test.
		this.typeArguments = typeArguments == null ? Collections.<String> emptyList()
				: Collections.unmodifiableList(new ArrayList<String>(typeArguments));
		this.containedType = containedType;
		this.varargs = varargs;
	}

	/**
	 * Renders the reference as in source, e.g. {@code List<Foo>} or {@code Foo[][]}.
	 * 
	 * @param qualified
	 *            whether type names are fully qualified.
	 */
	public String createDisplayName(boolean qualified) {
		StringBuilder b = new StringBuilder();
		if (rawType != null) {
			b.append(qualified ? rawType.getFullyQualifiedName() : rawType.getElementName());
		} else {
			// Without a model type, e.g. for int or an unresolved name, the stored name is
			// printed, shortened when unqualified.
			b.append(qualified ? name : simplify(name));
		}
		if (!typeArguments.isEmpty()) {
			b.append('<');
			for (int i = 0; i < typeArguments.size(); i++) {
				if (i > 0) {
					b.append(", ");
				}
				// Each argument is shortened as a whole string, so nested names inside it shrink
				// too: java.util.Map<java.lang.String, x.Foo> becomes Map<String, Foo>.
				b.append(qualified ? typeArguments.get(i) : simplify(typeArguments.get(i)));
			}
			b.append('>');
		}
		for (int i = 0; i < arrayDimensions; i++) {
			// With varargs only the last dimension becomes "...": two dimensions render as
			// Foo[]...
			b.append(varargs && i == arrayDimensions - 1 ? "..." : "[]");
		}
		return b.toString();
	}

	/**
	 * @return the type this reference is about (the element type of an array or a collection), or null when that is
	 *         no type of the model.
	 */
	public IModelType getContainedType() {
		return containedType;
	}

	/**
	 * @return the raw type, or null when it is no type of the model (e.g. a primitive type).
	 */
	public IModelType getRawType() {
		return rawType;
	}

	private static String simplify(String text) {
		// Each run of dotted identifiers is replaced by its last segment: java.util.List<p.A>
		// becomes List<A>. A simple name has no dot, does not match, and stays as it is.
		return QUALIFIED_NAME.matcher(text).replaceAll("$1");
	}

	@Override
	public String toString() {
		return createDisplayName(true);
	}
}
