package com.renretro.model.common.members;

/**
 * A field of a model type.
 */
public interface IModelField extends IModelMember {

	/**
	 * @return the declared type of the field.
	 */
	ModelTypeReference getTypeReference();
}
