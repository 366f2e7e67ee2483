/*
 * Represents one field or method row inside a type figure and works out everything drawn for it
 * from the model member: the declared type reference and its TypeBox child, the UML visibility
 * mark, the static and abstract flags, and the row text split into three parts. Figure builds
 * these rows, calls createTypeBox once after constructing each one, and calls getLabelParts both
 * to measure widths at layout and to draw at paint time, so both steps see the same parts. Type
 * figures reuse this class with the type itself as member and override the model accessors.
 */
package com.renretro.figures.common.boxes;

import com.renretro.figures.common.root.FigureRoot;
import com.renretro.model.common.members.IModelField;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelMethod;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.members.ModelTypeReference;

import java.util.List;

import org.eclipse.jdt.core.Flags;

/**
 * A figure that shows one model member: the row of a field or method inside a type figure, with a
 * {@link TypeBox} for the declared type. {@link Figure}, the figure of a type, is one too.
 */
public class ElementFigure extends FigureBox {

	/**
	 * The member shown; for a Figure this is the type itself, handed up by the Figure constructor.
	 */
	private final IModelMember member;

	/** the box of the declared type of a field or method, null if none */
	TypeBox typeBox;

	/**
	 * @param owner the figure holding the row
	 * @param canvas the canvas showing it
	 * @param member the field or method shown
	 */
	public ElementFigure(FigureBox owner, FigureRoot canvas, IModelMember member) {
		super(owner, canvas);
		this.member = member;
	}

	/**
	 * Creates the type box of a field or method row.
	 */
	void createTypeBox() {
		// Constructors and members that are neither fields nor methods have no reference, so no
		// box is made and typeBox stays null; Figure's layout and painting check for that null
		// before placing or drawing a type part.
		ModelTypeReference reference = getTypeReference();
		if (reference != null) {
			typeBox = new TypeBox(this, reference);
			// Added to children so the box is counted among this row's boxes, for example when
			// Figure.getLines indexes every box on the canvas.
			children.add(typeBox);
		}
	}

	/**
	 * @return the member shown (the type, for a type figure)
	 */
	public IModelMember getModelMember() {
		return member;
	}

	@Override
	public IModelType getModelType() {
		// A row answers with the type of the figure holding it; only a figure without an owner
		// falls back on the member's declaring type.
		if (owner != null) {
			return owner.getModelType();
		}
		return member == null ? null : member.getDeclaringType();
	}

	@Override
	public Object getSelectableElement() {
		return member;
	}

	/**
	 * @return the box of the declared type, null if none
	 */
	public TypeBox getTypeBox() {
		return typeBox;
	}

	/**
	 * @return the declared type of a field, the return type of a method, else null
	 */
	public ModelTypeReference getTypeReference() {
		if (member instanceof IModelField) {
			return ((IModelField) member).getTypeReference();
		}
		// Constructors are excluded, so they show no type part and get no TypeBox.
		if (member instanceof IModelMethod && !((IModelMethod) member).isConstructor()) {
			return ((IModelMethod) member).getReturnTypeReference();
		}
		return null;
	}

	/**
	 * @return whether the member is static (shown underlined)
	 */
	public boolean isStatic() {
		// Types are excluded, so a figure showing a static nested type is never underlined as
		// static.
		return member != null && !(member instanceof IModelType) && Flags.isStatic(member.getFlags());
	}

	/**
	 * @return whether the member is abstract (shown in italics)
	 */
	public boolean isAbstract() {
		if (member instanceof IModelMethod) {
			IModelType declaring = member.getDeclaringType();
			// A method in an interface counts as abstract unless it is static, default or private,
			// even without the abstract flag; a plain interface method is therefore italic while a
			// default method is not.
			boolean inInterface = declaring != null && declaring.isInterface();
			int flags = member.getFlags();
			return Flags.isAbstract(flags) || inInterface && !Flags.isStatic(flags) && !Flags.isDefaultMethod(flags)
					&& !Flags.isPrivate(flags);
		}
		return false;
	}

	/**
	 * @return the UML visibility mark of the member: + public, # protected, ~ package, - private
	 */
	public char getVisibilityMark() {
		int flags = member.getFlags();
		IModelType declaring = member.getDeclaringType();
		// Interface members that are not private count as public even without the public flag; the
		// checks run in order, so a class member with no visibility flag falls through to '~'.
		if (Flags.isPublic(flags) || declaring != null && declaring.isInterface() && !Flags.isPrivate(flags)) {
			return '+';
		}
		if (Flags.isProtected(flags)) {
			return '#';
		}
		if (Flags.isPrivate(flags)) {
			return '-';
		}
		return '~';
	}

	/**
	 * The text of the row in three parts: before the declared type, the declared type, after it.
	 * 
	 * @param javaStyle true for "Type name(Params)", false for the UML form "name(Params) : Type"
	 * @return the three parts, the middle one empty when there is no declared type
	 */
	public String[] getLabelParts(boolean javaStyle) {
		String name = member.getElementName();
		if (member instanceof IModelMethod) {
			StringBuilder b = new StringBuilder(name).append('(');
			List<ModelTypeReference> params = ((IModelMethod) member).getParameterTypeReferences();
			// A null parameter list gives empty parentheses.
			for (int i = 0; params != null && i < params.size(); i++) {
				if (i > 0) {
					b.append(", ");
				}
				b.append(params.get(i).createDisplayName(false));
			}
			name = b.append(')').toString();
		}
		// Example: a public method size with no parameters returning int gives {"+ ", "int", "
		// size()"} in Java style and {"+ size() : ", "int", ""} in UML style; a constructor gives
		// {"+ Name()", "", ""}.
		String mark = getVisibilityMark() + " ";
		ModelTypeReference reference = getTypeReference();
		if (reference == null) {
			return new String[] { mark + name, "", "" };
		}
		String type = reference.createDisplayName(false);
		if (javaStyle) {
			return new String[] { mark, type, " " + name };
		}
		return new String[] { mark + name + " : ", type, "" };
	}
}
