package com.renretro.structureviews.ui.wizard;

/**
 * How the new diagram wizard fills a new diagram: with the types of a package, with the hierarchy of a type, or
 * with the types a type references or is referenced by.
 */
public enum PopulationMode {

	/** The types of a package. */
	PACKAGE,

	/** A type with its supertypes and subtypes. */
	HIERARCHY,

	/** A type with the types it references and the types referencing it. */
	REFERENCES;

	/** The population source page's "type" choice: the hierarchy of a type. */
	public static final PopulationMode TYPE = HIERARCHY;

	/** The population source page's "all" choice: every type related to a type by references. */
	public static final PopulationMode ALL = REFERENCES;
}
