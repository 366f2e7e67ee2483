/*
 * Holds a found model type together with its kind, both set once at construction and never
 * changed. MemberData extends it with the dialog's flags, and ModelChecker builds and reads these
 * entries.
 */
package com.renretro.model.api.util;

import com.renretro.model.common.members.IModelType;

/**
 * One type found in a selection by {@link ModelChecker}.
 */
public class ModelResult {

	private final IModelType element;

	private final ModelKind kind;

	/**
	 * @param element
	 *            the type found.
	 * @param kind
	 *            its kind.
	 */
	public ModelResult(IModelType element, ModelKind kind) {
		this.element = element;
		this.kind = kind;
	}

	/**
	 * @return the type found.
	 */
	public IModelType getElement() {
		return element;
	}

	/**
	 * @return the kind of the type.
	 */
	public ModelKind getKind() {
		return kind;
	}
}
