/*
 * Holds one type found in a selection together with three flags that are fixed at construction,
 * and renders the transfer dialog's columns from them. ModelChecker.collect builds these entries,
 * and ModelChecker.resolve and countErrors later read the flags back to decide what to add and
 * what to report.
 */
package com.renretro.model.api.util;

import com.renretro.model.common.members.IModelType;

import org.eclipse.jdt.core.IType;

/**
 * One type found in a selection, with what the transfer dialog shows of it: whether it is already on the diagram
 * (fixed), whether it is broken, and its columns.
 */
public class MemberData extends ModelResult {

	/** column: the type's name */
	public static final String NAME = "name";

	/** column: the type's package */
	public static final String PACKAGE = "package";

	/** column: the type's project */
	public static final String PROJECT = "project";

	/** column: already on the diagram, broken, or to add */
	public static final String STATUS = "status";

	private final boolean fixed;

	private final boolean error;

	private final boolean selected;

	/**
	 * @param type
	 *            the type found.
	 * @param kind
	 *            its kind.
	 * @param fixed
	 *            true when the type is already on the diagram.
	 * @param error
	 *            true when the type does not exist or its source cannot be parsed.
	 * @param selected
	 *            true when the type itself was selected, false when it was found inside a selected element.
	 */
	public MemberData(IModelType type, ModelKind kind, boolean fixed, boolean error, boolean selected) {
		super(type, kind);
		this.fixed = fixed;
		this.error = error;
		this.selected = selected;
	}

	/**
	 * @return true when the type is already on the diagram, so it cannot be added.
	 */
	public boolean isFixed() {
		return fixed;
	}

	/**
	 * @return true when the type does not exist or its source cannot be parsed.
	 */
	public boolean isError() {
		return error;
	}

	/**
	 * @return true when the type itself was selected.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @return the text of a column ({@link #NAME}, {@link #PACKAGE}, {@link #PROJECT}, {@link #STATUS}); the
	 *         qualified name for any other column. Never null.
	 */
	public String getAttribute(String column) {
		// Each column is answered from the model type itself, except the package, which needs the
		// JDT type.
		IModelType type = getElement();
		if (NAME.equals(column)) {
			return type.getElementName();
		}
		if (PACKAGE.equals(column)) {
			// When the model type maps to no JDT type, the package column is empty rather than
			// null, which keeps the never-null promise.
			IType t = JavaElementUtil.toJavaType(type);
			return t == null ? "" : t.getPackageFragment().getElementName();
		}
		if (PROJECT.equals(column)) {
			return type.getJavaProjectName();
		}
		if (STATUS.equals(column)) {
			// Fixed wins over error, so a type that is both present and broken shows "present";
			// with neither flag set the status is empty.
			return fixed ? "present" : error ? "error" : "";
		}
		// Any other column name, null included, falls through to here, because NAME.equals(null)
		// and the other tests are false.
		return type.getFullyQualifiedName();
	}
}
