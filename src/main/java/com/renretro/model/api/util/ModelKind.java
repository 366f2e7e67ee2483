/*
 * Two fixed instances act as an enumeration. The private constructor keeps them the only ones, so
 * comparing by identity is enough, and toString gives each a short label.
 */
package com.renretro.model.api.util;

/**
 * The kind of a type found in a selection: a class, or another kind of type (interface, enum, annotation).
 */
public class ModelKind {

	/** a class */
	public static final ModelKind TYPE_KIND = new ModelKind("class");

	/** an interface, enum, annotation or record */
	public static final ModelKind OTHER_KIND = new ModelKind("other");

	private final String name;

	private ModelKind(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
