/*
 * Walks a selection of mixed workbench objects down to JDT types and hands each one to a visitor
 * callback; the public methods differ only in their visitor. scan wraps the caller's visitor so
 * that each type is seen once and cancellation is checked before every visit. scanObject then
 * sends each object to scanElement or scanResource, which recurse through projects, folders,
 * packages and files. Every level returns false as soon as a visitor does, and that false travels
 * up to end the whole walk. count, countErrors and resolve then summarise the MemberData entries
 * that collect produced.
 */
package com.renretro.model.api.util;

import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IOrdinaryClassFile;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Turns a workbench selection (projects, folders, files, packages, types, model types...) into the types it holds,
 * for adding them to a diagram: which are new, which are already there, how many there are.
 */
public class ModelChecker {

	/**
	 * Receives the types found in a selection.
	 */
	private interface TypeVisitor {

		/**
		 * @param selected
		 *            true when the type itself was selected.
		 * @return false to stop the scan.
		 */
		boolean visit(IType type, boolean selected);
	}

	private ModelChecker() {
	}

	/**
	 * Checks whether a selection holds a type that is not on the diagram yet. Stops at the first one.
	 * 
	 * @param present
	 *            the types on the diagram.
	 * @param maxTypes
	 *            not used: finding one new type is enough.
	 * @return null when there is something to add, else the reason why not.
	 */
	public static String validate(final List<IModelType> present, Object[] selection, IProgressMonitor monitor,
			int maxTypes) {
		// A one-element array lets the anonymous visitor set the flag, since captured locals must
		// be effectively final.
		final boolean[] found = new boolean[1];
		scan(selection, new TypeVisitor() {

			public boolean visit(IType type, boolean selected) {
				if (!contains(present, JavaElementUtil.modelTypeOf(type))) {
					found[0] = true;
					// Returning false ends the scan at the first type not on the diagram, so a
					// large selection is not walked in full.
					return false;
				}
				return true;
			}
		}, monitor);
		// The result is an empty string when every type found is already present or none was found
		// at all, including when the scan was cancelled before reaching a new type.
		return found[0] ? null : "";
	}

	/**
	 * Same as {@link #validate(List, Object[], IProgressMonitor, int)}, with the diagram's types as a collection.
	 */
	public static String checkMessage(Object present, Object[] selection, IProgressMonitor monitor, int limit) {
		return validate(typesOf(present), selection, monitor, limit);
	}

	/**
	 * Lists the types of a selection, one entry per type (member types included, in source order).
	 * 
	 * @param present
	 *            the types on the diagram; their entries are fixed.
	 * @param skipPresent
	 *            true to leave out the types on the diagram.
	 * @param limit
	 *            the most types allowed; 0 or less for no limit.
	 * @throws ModelException
	 *             when there are more types than the limit.
	 */
	public static List<MemberData> collect(final List<IModelType> present, Object[] selection,
			final boolean skipPresent, final IProgressMonitor monitor, final int limit) throws ModelException {
		final List<MemberData> result = new ArrayList<MemberData>();
		boolean complete = scan(selection, new TypeVisitor() {

			public boolean visit(IType type, boolean selected) {
				IModelType model = JavaElementUtil.modelTypeOf(type);
				boolean fixed = contains(present, model);
				// Skipped present types are not added, so they never count toward the limit.
				if (fixed && skipPresent) {
					return true;
				}
				// The entry is added before the limit test, so an overflow leaves limit + 1
				// entries: with limit 3, the fourth new entry returns false and stops the scan.
				result.add(new MemberData(model, kindOf(type), fixed, isBroken(type), selected));
				return limit <= 0 || result.size() <= limit;
			}
		}, monitor);
		// A false from scan can also come from cancellation, which leaves the list within the
		// limit; then the partial list is returned without an exception, so all three conditions
		// are needed.
		if (!complete && limit > 0 && result.size() > limit) {
			// The message is the limit as decimal text, e.g. "500".
			throw new ModelException(Integer.toString(limit));
		}
		return result;
	}

	/**
	 * Same as {@link #collect(List, Object[], boolean, IProgressMonitor, int)}, with the diagram's types as a
	 * collection.
	 */
	public static List<MemberData> checkElements(Object present, Object[] selection, boolean skipPresent,
			IProgressMonitor monitor, int limit) throws ModelException {
		return collect(typesOf(present), selection, skipPresent, monitor, limit);
	}

	/**
	 * @return the number of entries.
	 */
	public static int count(List<?> members) {
		return members == null ? 0 : members.size();
	}

	/**
	 * @return the number of entries whose type does not exist or whose source cannot be parsed.
	 */
	public static int countErrors(List<?> members) {
		int errors = 0;
		if (members != null) {
			for (Object o : members) {
				// Objects other than MemberData are ignored, so only broken MemberData entries are
				// counted.
				if (o instanceof MemberData && ((MemberData) o).isError()) {
					errors++;
				}
			}
		}
		return errors;
	}

	/**
	 * @return the types to add to the diagram: those not on it yet that were selected themselves or are top-level.
	 *         (Member types found inside a selected element are shown by their top-level type.)
	 */
	public static List<IModelType> resolve(List<?> members, IProgressMonitor monitor) {
		// A LinkedHashSet drops equal model types while keeping their first-seen order.
		Set<IModelType> result = new LinkedHashSet<IModelType>();
		if (members != null) {
			for (Object o : members) {
				if (!(o instanceof MemberData)) {
					continue;
				}
				MemberData data = (MemberData) o;
				// A nested type reached only through its file or package is left out unless it was
				// itself selected. For example, a selected file holding A and its member A.B
				// yields A only, while selecting A.B directly yields A.B.
				if (!data.isFixed() && (data.isSelected() || data.getElement().isTopLevel())) {
					result.add(data.getElement());
				}
			}
		}
		return new ArrayList<IModelType>(result);
	}

	/**
	 * Counts the types (member types included) of a selection.
	 * 
	 * @param limit
	 *            the most types counted; 0 or less for no limit.
	 * @throws ModelException
	 *             when there are more types than the limit.
	 */
	public static int countClasses(Object[] selection, IProgressMonitor monitor, final int limit)
			throws ModelException {
		// scan passes each type once, so the set grows by one per visit.
		final Set<IType> types = new LinkedHashSet<IType>();
		boolean complete = scan(selection, new TypeVisitor() {

			public boolean visit(IType type, boolean selected) {
				types.add(type);
				// Like collect, this overshoots by one: with limit 10, the eleventh type returns
				// false and leads to the exception below. A cancelled scan just returns the
				// partial count.
				return limit <= 0 || types.size() <= limit;
			}
		}, monitor);
		if (!complete && limit > 0 && types.size() > limit) {
			throw new ModelException(Integer.toString(limit));
		}
		return types.size();
	}

	@SuppressWarnings("unchecked")
	private static List<IModelType> typesOf(Object present) {
		if (present instanceof List) {
			// A List is used as given, not copied, so it is the caller's own list that contains()
			// runs on.
			return (List<IModelType>) present;
		}
		if (present instanceof Collection) {
			// Other collections are copied into a list; anything else, null included, means
			// nothing is on the diagram.
			return new ArrayList<IModelType>((Collection<IModelType>) present);
		}
		return Collections.emptyList();
	}

	private static boolean contains(List<IModelType> present, IModelType type) {
		// Membership goes through List.contains and thus the model type's equals.
		return present != null && present.contains(type);
	}

	private static ModelKind kindOf(IType type) {
		try {
			// Only existing types for which isClass is true get TYPE_KIND; a missing type, any
			// type for which isClass is false, and a failed read all give OTHER_KIND.
			return type.exists() && type.isClass() ? ModelKind.TYPE_KIND : ModelKind.OTHER_KIND;
		} catch (JavaModelException e) {
			return ModelKind.OTHER_KIND;
		}
	}

	/**
	 * @return true when the type does not exist or its compilation unit cannot be parsed.
	 */
	private static boolean isBroken(IType type) {
		if (!type.exists()) {
			return true;
		}
		// Binary types have no compilation unit and count as sound once they exist. A source type
		// is broken when its unit's structure is not known, and a read failure also counts as
		// broken.
		ICompilationUnit unit = type.getCompilationUnit();
		try {
			return unit != null && !unit.isStructureKnown();
		} catch (JavaModelException e) {
			return true;
		}
	}

	/**
	 * Visits the types of every selected object, each type once.
	 * 
	 * @return false when the visitor or the monitor stopped the scan.
	 */
	private static boolean scan(Object[] selection, final TypeVisitor visitor, final IProgressMonitor monitor) {
		// A null selection counts as empty and complete.
		if (selection == null) {
			return true;
		}
		// The set is shared across all selected objects, so a type reached twice, e.g. through a
		// selected package and a selected file inside it, is passed on only once.
		final Set<IType> seen = new LinkedHashSet<IType>();
		TypeVisitor once = new TypeVisitor() {

			public boolean visit(IType type, boolean selected) {
				if (monitor != null && monitor.isCanceled()) {
					return false;
				}
				// A repeat returns true so the walk goes on without calling the visitor.
				// Cancellation returns false, which callers read as an incomplete scan.
				return !seen.add(type) || visitor.visit(type, selected);
			}
		};
		for (Object o : selection) {
			try {
				// A CoreException skips only the object that raised it; the loop moves on to the
				// next selected object.
				if (!scanObject(o, once)) {
					return false;
				}
			} catch (CoreException e) {
				// an element that cannot be read holds no types
			}
		}
		return true;
	}

	private static boolean scanObject(Object o, TypeVisitor visitor) throws CoreException {
		if (o == null) {
			return true;
		}
		if (o instanceof IModelType) {
			IType type = JavaElementUtil.toJavaType((IModelType) o);
			// A selected model type counts as selected itself; one with no JDT counterpart is
			// skipped.
			return type == null || visitor.visit(type, true);
		}
		if (o instanceof IJavaElement) {
			return scanElement((IJavaElement) o, visitor);
		}
		if (o instanceof IResource) {
			return scanResource((IResource) o, visitor);
		}
		if (o instanceof IAdaptable) {
			// An adaptable is tried as a Java element first, so a Java file goes through the Java
			// model rather than as a plain resource.
			IJavaElement element = ((IAdaptable) o).getAdapter(IJavaElement.class);
			if (element != null) {
				return scanElement(element, visitor);
			}
			IResource resource = ((IAdaptable) o).getAdapter(IResource.class);
			if (resource != null) {
				return scanResource(resource, visitor);
			}
		}
		return true;
	}

	private static boolean scanElement(IJavaElement element, TypeVisitor visitor) throws CoreException {
		if (!element.exists()) {
			// A missing type is still visited, so that isBroken can mark it as an error entry;
			// other missing elements yield nothing.
			return element instanceof IType ? visitor.visit((IType) element, true) : true;
		}
		switch (element.getElementType()) {
		case IJavaElement.TYPE:
			return visitor.visit((IType) element, true);
		case IJavaElement.COMPILATION_UNIT:
			// getAllTypes includes member types, all passed as not selected, so resolve later
			// keeps only the top-level ones.
			for (IType type : ((ICompilationUnit) element).getAllTypes()) {
				if (!visitor.visit(type, false)) {
					return false;
				}
			}
			return true;
		case IJavaElement.CLASS_FILE:
			if (element instanceof IOrdinaryClassFile) {
				IType type = ((IOrdinaryClassFile) element).getType();
				// Only the class file's own type is visited, and anonymous, local and lambda types
				// are never visited.
				if (type.exists() && !type.isAnonymous() && !type.isLocal() && !type.isLambda()) {
					return visitor.visit(type, false);
				}
			}
			return true;
		case IJavaElement.PACKAGE_FRAGMENT:
			IPackageFragment fragment = (IPackageFragment) element;
			// Source units are walked first, then class files, and a false from either stops the
			// package.
			for (ICompilationUnit unit : fragment.getCompilationUnits()) {
				if (!scanElement(unit, visitor)) {
					return false;
				}
			}
			for (IClassFile file : fragment.getAllClassFiles()) {
				if (!scanElement(file, visitor)) {
					return false;
				}
			}
			return true;
		case IJavaElement.PACKAGE_FRAGMENT_ROOT:
			// A root's children are its package fragments, each handled by the case above.
			for (IJavaElement child : ((IPackageFragmentRoot) element).getChildren()) {
				if (!scanElement(child, visitor)) {
					return false;
				}
			}
			return true;
		case IJavaElement.JAVA_PROJECT:
			// the project's own types: its source folders, not its libraries
			for (IPackageFragmentRoot root : ((IJavaProject) element).getPackageFragmentRoots()) {
				// Because of the &&, a root that is not a source root is skipped rather than
				// ending the loop.
				if (root.getKind() == IPackageFragmentRoot.K_SOURCE && !scanElement(root, visitor)) {
					return false;
				}
			}
			return true;
		default:
			// members other than types, imports, the Java model: no types to add
			return true;
		}
	}

	private static boolean scanResource(IResource resource, TypeVisitor visitor) throws CoreException {
		if (!resource.exists()) {
			return true;
		}
		if (resource instanceof IProject) {
			IProject project = (IProject) resource;
			// Closed projects and projects without the Java nature yield nothing; an open Java
			// project goes through the Java-model path.
			if (project.isOpen() && project.hasNature(JavaCore.NATURE_ID)) {
				return scanElement(JavaCore.create(project), visitor);
			}
			return true;
		}
		if (resource instanceof IFile) {
			IJavaElement element = JavaCore.create((IFile) resource);
			// JavaCore.create gives null for a file that maps to no Java element, and such files
			// are skipped.
			return element == null || scanElement(element, visitor);
		}
		if (resource instanceof IContainer) {
			// a source folder or package: its own types, then those of the folders below
			IJavaElement element = JavaCore.create(resource);
			if (element instanceof IPackageFragmentRoot) {
				// A source folder maps to a package fragment root; swapping in its default package
				// lets the files directly inside the folder be scanned.
				element = ((IPackageFragmentRoot) element).getPackageFragment("");
			}
			for (IResource member : ((IContainer) resource).members()) {
				// Files are scanned only when this folder is a package, so loose files in plain
				// folders are ignored. Subfolders are always descended, and each reaches its own
				// package in its own call.
				if (member instanceof IFile && element instanceof IPackageFragment) {
					if (!scanResource(member, visitor)) {
						return false;
					}
				} else if (member instanceof IContainer && !scanResource(member, visitor)) {
					return false;
				}
			}
			return true;
		}
		return true;
	}
}
