package com.renretro.model.common.members;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A method or constructor of a model type.
 */
public interface IModelMethod extends IModelMember {

	/**
	 * Searches the workspace for the methods calling this one.
	 * 
	 * @param monitor
	 *            progress monitor, may be null.
	 */
	List<IModelMethod> getCallers(IProgressMonitor monitor);

	/**
	 * @return true for a constructor.
	 */
	boolean isConstructor();

	/**
	 * @return the declared return type, or null for a constructor.
	 */
	ModelTypeReference getReturnTypeReference();

	/**
	 * @return the declared types of the parameters, in order.
	 */
	List<ModelTypeReference> getParameterTypeReferences();
}
