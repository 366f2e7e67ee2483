/*
 * Exposes a field's declared type as a ModelTypeReference, resolved in the scope of the field's
 * declaring type.
 */
package com.renretro.model.jdt;

import com.renretro.model.common.members.IModelField;
import com.renretro.model.common.members.ModelTypeReference;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.JavaModelException;

/**
 * A model field backed by a JDT {@link IField}.
 */
public class JdtModelField extends JdtModelMember implements IModelField {

	/**
	 * Use {@link com.renretro.model.api.util.JavaElementUtil#modelMemberOf}, which shares instances.
	 */
	public JdtModelField(IField field) {
		super(field);
	}

	public ModelTypeReference getTypeReference() {
		try {
			IField field = (IField) element;
			// A field is never a variable argument list, so the flag is always false.
			return referenceOf(field.getTypeSignature(), field.getDeclaringType(), false);
		} catch (JavaModelException e) {
			// A failed model lookup yields a reference with an empty name and no types instead of
			// null, so callers always get an object.
			return new ModelTypeReference("", null, 0, null, null, false);
		}
	}
}
