/*
 * Supplies what the JDT-backed model members share: identity through the element's handle string,
 * existence and flag queries that tolerate deleted elements, and the conversion of JDT type
 * signatures into ModelTypeReferences. Subclasses call referenceOf, which splits off array
 * dimensions, resolves the raw type with resolve, renders type arguments with qualifiedName and
 * picks the contained type with containedType. All of this happens in the scope of the type where
 * the signature is written, and found types become model types through JavaElementUtil.
 */
package com.renretro.model.jdt;

import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.members.ModelTypeReference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * The common part of the model members backed by a JDT {@link IMember}: identity by the element's handle, existence,
 * flags, and the resolution of type signatures into {@link ModelTypeReference}s.
 */
public abstract class JdtModelMember implements IModelMember {

	/** the Java element; a handle, so it stays usable after the element is deleted */
	protected final IMember element;

	/**
	 * Captured once at construction, so equality and hashing stay stable even after the element is
	 * deleted from the workspace.
	 */
	private final String handle;

	/**
	 * @param element
	 *            the Java element this member stands for.
	 */
	protected JdtModelMember(IMember element) {
		this.element = element;
		this.handle = element.getHandleIdentifier();
	}

	/**
	 * @return the Java element this member stands for.
	 */
	public IMember getJavaElement() {
		return element;
	}

	public String getElementName() {
		return element.getElementName();
	}

	public IModelType getDeclaringType() {
		IType declaring = element.getDeclaringType();
		// Top-level types have no declaring type, so they report null.
		return declaring == null ? null : JavaElementUtil.modelTypeOf(declaring);
	}

	public boolean isIDENavigable() {
		return element.exists();
	}

	public boolean exists() {
		return element.exists();
	}

	public int getFlags() {
		try {
			// A missing element reports no flags instead of letting getFlags throw, and a failed
			// lookup also gives 0.
			return element.exists() ? element.getFlags() : 0;
		} catch (JavaModelException e) {
			return 0;
		}
	}

	public String getHandleIdentifier() {
		return handle;
	}

	@Override
	public boolean equals(Object o) {
		// Two instances wrapping the same handle are equal even when created separately, and
		// hashCode uses the same string, so they collapse into one entry in sets and maps.
		return o instanceof JdtModelMember && ((JdtModelMember) o).handle.equals(handle);
	}

	@Override
	public int hashCode() {
		return handle.hashCode();
	}

	@Override
	public String toString() {
		return element.getElementName();
	}

	/**
	 * Resolves a JDT type signature, as written in the given type, into a reference to model types.
	 * 
	 * @param signature
	 *            the type signature (resolved for binary types, unresolved for source types).
	 * @param context
	 *            the type in which the signature is written.
	 * @param varargs
	 *            whether the signature is the type of a variable argument list.
	 */
	protected static ModelTypeReference referenceOf(String signature, IType context, boolean varargs) {
		// Example: the source signature "[QList<QString;>;" has one dimension and element type
		// "QList<QString;>;". When resolution succeeds, the raw type is java.util.List, the
		// argument renders as "java.lang.String" and containedType picks String.
		int dimensions = Signature.getArrayCount(signature);
		String elementType = Signature.getElementType(signature);
		IType raw = resolve(elementType, context);
		List<String> argumentNames = new ArrayList<String>();
		for (String argument : Signature.getTypeArguments(elementType)) {
			argumentNames.add(qualifiedName(argument, context));
		}
		IModelType rawType = raw == null ? null : JavaElementUtil.modelTypeOf(raw);
		IModelType contained = containedType(elementType, context);
		// A type that cannot be resolved falls back to its erasure as written, such as "List" when
		// the import cannot be found, and then has no model type.
		String rawName = raw == null ? Signature.toString(Signature.getTypeErasure(elementType))
				: raw.getFullyQualifiedName('.');
		return new ModelTypeReference(rawName, rawType, dimensions, argumentNames, contained, varargs);
	}

	/**
	 * The type a signature is about: of an array its element type, of a parameterized type its last type argument
	 * that is about a type (so {@code Map<String, List<Foo>>} is about Foo), else the type itself.
	 * 
	 * @return the type, or null for primitive types, type variables and types that cannot be found.
	 */
	private static IModelType containedType(String signature, IType context) {
		if (signature == null) {
			return null;
		}
		// Recursion peels off arrays and wildcard bounds; primitives and type variables fall to
		// the default and give null.
		switch (Signature.getTypeSignatureKind(signature)) {
		case Signature.ARRAY_TYPE_SIGNATURE:
			return containedType(Signature.getElementType(signature), context);
		case Signature.WILDCARD_TYPE_SIGNATURE:
			return containedType(bound(signature), context);
		case Signature.CLASS_TYPE_SIGNATURE:
			String[] arguments = Signature.getTypeArguments(signature);
			// Arguments are tried from last to first and the first one that resolves wins. For
			// Map<K, V> with type variables, neither argument resolves, so the Map type itself is
			// returned.
			for (int i = arguments.length - 1; i >= 0; i--) {
				IModelType contained = containedType(arguments[i], context);
				if (contained != null) {
					return contained;
				}
			}
			IType type = resolve(signature, context);
			return type == null ? null : JavaElementUtil.modelTypeOf(type);
		default:
			return null;
		}
	}

	/**
	 * Renders a type signature with qualified names where they can be resolved.
	 */
	private static String qualifiedName(String signature, IType context) {
		switch (Signature.getTypeSignatureKind(signature)) {
		case Signature.WILDCARD_TYPE_SIGNATURE:
			// An unbounded wildcard has no bound to render; otherwise the leading character tells
			// extends from super, and the rest of the string is the bound.
			if (signature.charAt(0) == Signature.C_STAR) {
				return "?";
			}
			return (signature.charAt(0) == Signature.C_EXTENDS ? "? extends " : "? super ")
					+ qualifiedName(signature.substring(1), context);
		case Signature.ARRAY_TYPE_SIGNATURE:
			StringBuilder array = new StringBuilder(qualifiedName(Signature.getElementType(signature), context));
			// Arrays render as the element type followed by one "[]" per dimension, so "[[I"
			// becomes "int[][]".
			for (int i = Signature.getArrayCount(signature); i > 0; i--) {
				array.append("[]");
			}
			return array.toString();
		case Signature.CLASS_TYPE_SIGNATURE:
			IType raw = resolve(signature, context);
			StringBuilder b = new StringBuilder(raw == null ? Signature.toString(Signature.getTypeErasure(signature))
					: raw.getFullyQualifiedName('.'));
			String[] arguments = Signature.getTypeArguments(signature);
			if (arguments.length > 0) {
				b.append('<');
				for (int i = 0; i < arguments.length; i++) {
					if (i > 0) {
						b.append(", ");
					}
					b.append(qualifiedName(arguments[i], context));
				}
				b.append('>');
			}
			return b.toString();
		default:
			// Primitives and type variables need no resolution: "I" renders as "int" and "TT;" as
			// "T".
			return Signature.toString(signature);
		}
	}

	/**
	 * @return the bound of a wildcard signature, or the signature itself.
	 */
	private static String bound(String signature) {
		if (Signature.getTypeSignatureKind(signature) != Signature.WILDCARD_TYPE_SIGNATURE) {
			return signature;
		}
		if (signature.charAt(0) == Signature.C_STAR) {
			// An unbounded wildcard yields null, which containedType treats as no type.
			return null;
		}
		return signature.substring(1);
	}

	/**
	 * Finds the type a class type signature stands for, in the scope of the given type.
	 * 
	 * @return the type, or null for primitive types, type variables and types that cannot be found.
	 */
	static IType resolve(String signature, IType context) {
		if (signature == null || context == null) {
			return null;
		}
		if (Signature.getTypeSignatureKind(signature) == Signature.ARRAY_TYPE_SIGNATURE) {
			// Only the element type of an array is looked up.
			signature = Signature.getElementType(signature);
		}
		if (Signature.getTypeSignatureKind(signature) != Signature.CLASS_TYPE_SIGNATURE) {
			return null;
		}
		String name = Signature.toString(Signature.getTypeErasure(signature));
		try {
			// Source signatures hold names as written, so they are first resolved against the
			// imports and scope of the context type. Binary signatures are already qualified and
			// go straight to findType.
			if (signature.charAt(0) == Signature.C_UNRESOLVED) {
				String[][] resolved = context.resolveType(name);
				if (resolved == null || resolved.length == 0) {
					return null;
				}
				// Only the first candidate is used. Each candidate is a package and a type name,
				// and an empty package gives the bare type name.
				name = resolved[0][0].length() == 0 ? resolved[0][1] : resolved[0][0] + '.' + resolved[0][1];
			}
			// The lookup runs in the context type's Java project; a name it cannot find there
			// gives null.
			return context.getJavaProject().findType(name);
		} catch (JavaModelException e) {
			return null;
		}
	}
}
