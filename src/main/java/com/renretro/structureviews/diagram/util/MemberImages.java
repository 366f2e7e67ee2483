/*
 * Picks the JDT shared icon for a model member. Types get the interface or class icon, fields get
 * a field icon by visibility, and every other member gets the object icon for its visibility. The
 * images come from JavaUI's shared registry, so callers must not dispose them.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.model.common.members.IModelField;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelType;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.ui.ISharedImages;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.swt.graphics.Image;

/**
 * The icons of types, fields and methods, as the Java tools show them
 * (JDT's shared images, chosen by kind and visibility).
 */
public final class MemberImages {

	private MemberImages() {
	}

	/**
	 * @param member a type, field or method
	 * @return its icon (shared, never null, not to be disposed).
	 */
	public static Image imageFor(IModelMember member) {
		return JavaUI.getSharedImages().getImage(keyFor(member));
	}

	private static String keyFor(IModelMember member) {
		if (member instanceof IModelType)
			return ((IModelType) member).isInterface() ? ISharedImages.IMG_OBJS_INTERFACE
					: ISharedImages.IMG_OBJS_CLASS;
		// Flags are read only for members that are not types. Visibility is tested public,
		// protected, private in turn, and a member with none of these gets the package-default
		// icon.
		int flags = member.getFlags();
		if (member instanceof IModelField) {
			if (Flags.isPublic(flags))
				return ISharedImages.IMG_FIELD_PUBLIC;
			if (Flags.isProtected(flags))
				return ISharedImages.IMG_FIELD_PROTECTED;
			if (Flags.isPrivate(flags))
				return ISharedImages.IMG_FIELD_PRIVATE;
			return ISharedImages.IMG_FIELD_DEFAULT;
		}
		if (Flags.isPublic(flags))
			return ISharedImages.IMG_OBJS_PUBLIC;
		if (Flags.isProtected(flags))
			return ISharedImages.IMG_OBJS_PROTECTED;
		if (Flags.isPrivate(flags))
			return ISharedImages.IMG_OBJS_PRIVATE;
		return ISharedImages.IMG_OBJS_DEFAULT;
	}
}
