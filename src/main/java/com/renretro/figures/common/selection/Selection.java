/*
 * Holds the selected model elements as an unmodifiable list in first-selected order; every change
 * builds a new instance through the package-private constructor, which also drops repeats. Kind,
 * emptiness and the first element are all read from that list. Equality follows list equality, so
 * two selections of the same elements in a different order are not equal.
 */
package com.renretro.figures.common.selection;

import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The selection of a canvas: an immutable, ordered set of model elements (types and members). The operations
 * return new selections.
 */
public final class Selection {

	/** the empty selection */
	public static final Selection EMPTY = new Selection(Collections.emptyList());

	/** {@link #getKind()} of the empty selection */
	public static final int NONE = 0;

	/** {@link #getKind()} of a selection of one element */
	public static final int SINGLE = 1;

	/** {@link #getKind()} of a selection of several elements */
	public static final int MULTIPLE = 2;

	private final List<Object> elements;

	/**
	 * @param elements the model elements, without duplicates and nulls
	 */
	Selection(Collection<?> elements) {
		// LinkedHashSet keeps the first occurrence of each element in its place, e.g. [a, b, a, c]
		// becomes [a, b, c]; the new ArrayList means later changes to the argument don't show
		// here.
		this.elements = Collections.unmodifiableList(new ArrayList<Object>(new LinkedHashSet<Object>(elements)));
	}

	/**
	 * @return whether nothing is selected
	 */
	public boolean isEmpty() {
		return elements.isEmpty();
	}

	/**
	 * @return whether exactly one element is selected
	 */
	public boolean isSingle() {
		return elements.size() == 1;
	}

	/**
	 * @return the first (for a single selection: the only) selected element, null if empty
	 */
	public Object getElement() {
		return elements.isEmpty() ? null : elements.get(0);
	}

	/**
	 * @return the number of selected elements
	 */
	public int size() {
		return elements.size();
	}

	/**
	 * A locked selection holds no type, only members, which cannot be removed from a diagram on their own.
	 * 
	 * @return whether the selection holds no type
	 */
	public boolean isLocked() {
		// An empty selection holds no type, so it counts as locked.
		for (Object o : elements) {
			if (o instanceof IModelType) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the selected elements, in selection order
	 */
	public Object[] getObjects() {
		// Returns a new array on each call, while getElements hands out the unmodifiable list
		// itself.
		return elements.toArray();
	}

	/**
	 * @return the selected elements, in selection order
	 */
	public List<Object> getElements() {
		return elements;
	}

	/**
	 * @return {@link #NONE}, {@link #SINGLE} or {@link #MULTIPLE}
	 */
	public int getKind() {
		if (elements.isEmpty()) {
			return NONE;
		}
		return elements.size() == 1 ? SINGLE : MULTIPLE;
	}

	/**
	 * @return the first selected element as a model member, null if it is none
	 */
	public IModelMember getMember() {
		Object element = getElement();
		return element instanceof IModelMember ? (IModelMember) element : null;
	}

	/**
	 * @param type a type
	 * @return whether the type is selected
	 */
	public boolean contains(IModelType type) {
		return elements.contains(type);
	}

	/**
	 * @param element a model element
	 * @return whether the element is selected
	 */
	public boolean containsElement(Object element) {
		return elements.contains(element);
	}

	/**
	 * @param type a type
	 * @return this selection with the type in it (unchanged if it is already selected)
	 */
	public Selection withItem(IModelType type) {
		if (elements.contains(type)) {
			return this;
		}
		List<Object> result = new ArrayList<Object>(elements);
		result.add(type);
		return new Selection(result);
	}

	/**
	 * @param type a type
	 * @return this selection without the type if it is selected, with it otherwise
	 */
	public Selection toggleItem(IModelType type) {
		List<Object> result = new ArrayList<Object>(elements);
		// remove returns false only when the type was absent, and only then is it added, at the
		// end of the order.
		if (!result.remove(type)) {
			result.add(type);
		}
		return new Selection(result);
	}

	/**
	 * @param other another selection
	 * @return the other selection, or this one when the other is empty
	 */
	public Selection select(Selection other) {
		// Replaces rather than merges: the other selection wins unless it is null or empty.
		if (other == null || other.isEmpty()) {
			return this;
		}
		return other;
	}

	/**
	 * @param other another selection
	 * @return the elements of this selection followed by the new ones of the other
	 */
	public Selection addAll(Selection other) {
		if (other == null || other.isEmpty()) {
			return this;
		}
		List<Object> result = new ArrayList<Object>(elements);
		// Elements already here keep their place; the constructor drops the other selection's
		// repeats of them.
		result.addAll(other.elements);
		return new Selection(result);
	}

	@Override
	public boolean equals(Object o) {
		// Order matters, since List.equals compares position by position.
		return o instanceof Selection && ((Selection) o).elements.equals(elements);
	}

	@Override
	public int hashCode() {
		return elements.hashCode();
	}

	@Override
	public String toString() {
		return elements.toString();
	}
}
