package com.renretro.model.common.members;

/**
 * A member of the Java model shown in diagrams: a type, field or method. Implementations are value objects, equal
 * when they stand for the same Java element, and they outlive the element they stand for.
 */
public interface IModelMember {

	/**
	 * @return the simple name of the member.
	 */
	String getElementName();

	/**
	 * @return the type declaring this member, or null for a top-level type.
	 */
	IModelType getDeclaringType();

	/**
	 * @return true when the member exists in the workspace, so that it can be opened or revealed in the IDE.
	 */
	boolean isIDENavigable();

	/**
	 * @return true when the Java element still exists.
	 */
	boolean exists();

	/**
	 * @return the JDT modifier flags of the member (see {@link org.eclipse.jdt.core.Flags}), 0 when it is gone.
	 */
	int getFlags();

	/**
	 * @return the identifier of the underlying Java element, stable across sessions.
	 */
	String getHandleIdentifier();
}
