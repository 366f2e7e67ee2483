package com.renretro.model.common.members;

import java.util.List;
import java.util.Set;

/**
 * A Java type (class, interface, enum, annotation or record) of the workspace, as shown by a type figure.
 */
public interface IModelType extends IModelMember {

	/**
	 * @return the fully qualified name, with '.' between enclosing and member types.
	 */
	String getFullyQualifiedName();

	/**
	 * @return the name of the Java project holding the type.
	 */
	String getJavaProjectName();

	/**
	 * @return the name followed by the type parameters, e.g. {@code Map<K, V>}.
	 * @param qualified
	 *            whether the name is fully qualified.
	 */
	String getParameterizedName(boolean qualified);

	/**
	 * @return true for a type of a class file (a library type).
	 */
	boolean isBinary();

	/**
	 * @return true when the type is not nested in another type.
	 */
	boolean isTopLevel();

	/**
	 * @return true for an interface or annotation type.
	 */
	boolean isInterface();

	/**
	 * @return the superclass and interfaces of this type (all = also theirs, transitively); java.lang.Object is left
	 *         out.
	 */
	Set<IModelType> getSuperTypes(boolean all);

	/**
	 * @return the types extending or implementing this type in the workspace (all = also theirs, transitively).
	 */
	Set<IModelType> getSubTypes(boolean all);

	/**
	 * @return the types this type refers to.
	 */
	Set<IModelType> getOutwardDependencies();

	/**
	 * @return the types that refer to this type.
	 */
	Set<IModelType> getInwardDependencies();

	/**
	 * @return the fields declared by this type.
	 */
	List<IModelField> getFields();

	/**
	 * @return the methods and constructors declared by this type.
	 */
	List<IModelMethod> getMethods();

	/**
	 * @return the member types declared by this type.
	 */
	List<IModelType> getTypes();
}
