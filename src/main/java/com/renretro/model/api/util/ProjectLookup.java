/*
 * Static helpers over the workspace's Java model, with no state of their own. Some build the
 * insertion-ordered, duplicate-free type sets a diagram starts from: a package's types, a
 * hierarchy, or a type's references. Others map a selection's first element, or a workspace path,
 * to a type, resource, container, source root or Java element. Opening in the editor is routed to
 * the display thread. initialize clears the cached model members and then blocks until indexing
 * ends.
 */
package com.renretro.model.api.util;

import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.members.ModelTypeReference;
import com.renretro.model.common.util.Log;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IOrdinaryClassFile;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeNameRequestor;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;

/**
 * Queries over the workspace's Java projects: the type sets a new diagram is populated with, what a workbench
 * selection stands for, and opening model members in the Java editor.
 */
public class ProjectLookup {

	private ProjectLookup() {
	}

	/**
	 * Starts the model afresh: forgets the shared model members and waits until the Java search index is ready.
	 */
	public static void initialize() {
		JavaElementUtil.clearCache();
		// prepare logs its own failures instead of throwing, so initialize always completes once
		// the cache is cleared.
		prepare();
	}

	/**
	 * Waits until the Java search index is ready, so that searches do not pay for indexing.
	 */
	public static void prepare() {
		try {
			// The pattern "!" can name no Java type, and the requestor does nothing, so no match
			// is handled. WAIT_UNTIL_READY_TO_SEARCH makes the call block until indexing is done.
			new SearchEngine().searchAllTypeNames(null, SearchPattern.R_EXACT_MATCH, "!".toCharArray(),
					SearchPattern.R_EXACT_MATCH | SearchPattern.R_CASE_SENSITIVE, IJavaSearchConstants.TYPE,
					SearchEngine.createWorkspaceScope(), new TypeNameRequestor() {
					}, IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, new NullProgressMonitor());
		} catch (JavaModelException e) {
			// The failure is logged and swallowed, so callers carry on with an index that may not
			// be ready.
			Log.error(e, "", 309);
		}
	}

	/**
	 * Shows a member in the Java editor without giving the editor the focus.
	 */
	public static void reveal(IModelMember member) {
		openInEditor(member, false);
	}

	/**
	 * Opens a member in the Java editor and selects it.
	 */
	public static void open(IModelMember member) {
		openInEditor(member, true);
	}

	private static void openInEditor(IModelMember member, final boolean activate) {
		final IMember element = JavaElementUtil.toJavaElement(member);
		// A member with no JDT element, or one deleted since, is ignored without notice.
		if (element == null || !element.exists()) {
			return;
		}
		Runnable open = new Runnable() {

			public void run() {
				try {
					// activate decides whether the editor takes the focus; the last argument asks
					// it to reveal the element.
					JavaUI.openInEditor(element, activate, true);
				} catch (CoreException e) {
					Log.error(e, element.getElementName(), 310);
				}
			}
		};
		Display display = Display.getDefault();
		// On the UI thread the editor opens at once. From any other thread the work is queued with
		// asyncExec, so the call returns before the editor opens and any error is only logged.
		if (display.getThread() == Thread.currentThread()) {
			open.run();
		} else {
			display.asyncExec(open);
		}
	}

	/**
	 * Converts model types, JDT types and type references into model types; drops everything else and duplicates.
	 */
	public static Set<IModelType> toTypes(Collection<?> items) {
		// A LinkedHashSet keeps first-seen order and drops equal types.
		Set<IModelType> result = new LinkedHashSet<IModelType>();
		if (items == null) {
			return result;
		}
		for (Object o : items) {
			if (o instanceof IModelType) {
				result.add((IModelType) o);
			} else if (o instanceof IType) {
				result.add(JavaElementUtil.modelTypeOf((IType) o));
			} else if (o instanceof ModelTypeReference && ((ModelTypeReference) o).getContainedType() != null) {
				// A reference contributes its contained type, not its raw type: a reference to
				// List<Foo> adds Foo. A reference whose contained type is null is dropped.
				result.add(((ModelTypeReference) o).getContainedType());
			}
		}
		return result;
	}

	/**
	 * @return the top-level types of a package, from its source and class files.
	 */
	public static Set<IModelType> typesIn(IPackageFragment fragment) {
		Set<IModelType> result = new LinkedHashSet<IModelType>();
		if (fragment == null) {
			return result;
		}
		try {
			for (ICompilationUnit unit : fragment.getCompilationUnits()) {
				// getTypes, not getAllTypes, so only each unit's top-level types are taken.
				for (IType type : unit.getTypes()) {
					result.add(JavaElementUtil.modelTypeOf(type));
				}
			}
			for (IClassFile file : fragment.getAllClassFiles()) {
				if (file instanceof IOrdinaryClassFile) {
					IType type = ((IOrdinaryClassFile) file).getType();
					// Each nested type has a class file of its own, so member, anonymous and local
					// types are filtered out here to keep only top-level ones.
					if (type.exists() && type.getDeclaringType() == null && !type.isAnonymous() && !type.isLocal()) {
						result.add(JavaElementUtil.modelTypeOf(type));
					}
				}
			}
		} catch (JavaModelException e) {
			// The types found before the failure are still returned.
			Log.error(e, fragment.getElementName(), 311);
		}
		return result;
	}

	/**
	 * @return the type with all its supertypes and/or all its subtypes.
	 */
	public static Set<IModelType> hierarchyTypes(IModelType type, boolean supertypes, boolean subtypes) {
		Set<IModelType> result = new LinkedHashSet<IModelType>();
		if (type == null) {
			return result;
		}
		// The given type always comes first; with both flags false the set holds only that type,
		// and addAll skips types already in it.
		result.add(type);
		if (supertypes) {
			result.addAll(type.getSuperTypes(true));
		}
		if (subtypes) {
			result.addAll(type.getSubTypes(true));
		}
		return result;
	}

	/**
	 * @return the type with the types it refers to and/or the types referring to it.
	 */
	public static Set<IModelType> referencedTypes(IModelType type, boolean outgoing, boolean incoming,
			IProgressMonitor monitor) {
		Set<IModelType> result = new LinkedHashSet<IModelType>();
		if (type == null) {
			return result;
		}
		result.add(type);
		// Cancellation is checked only before each query, not inside them, so a cancelled monitor
		// leaves just the type, or the type and its outgoing types.
		if (outgoing && (monitor == null || !monitor.isCanceled())) {
			result.addAll(type.getOutwardDependencies());
		}
		if (incoming && (monitor == null || !monitor.isCanceled())) {
			result.addAll(type.getInwardDependencies());
		}
		return result;
	}

	/**
	 * @return the first selected object: a model type or JDT type as is, a compilation unit as its primary type,
	 *         other Java elements or adaptables as their resource or Java element; null for an empty selection.
	 */
	public static Object selectedObject(IStructuredSelection selection) {
		if (selection == null || selection.isEmpty()) {
			return null;
		}
		Object o = selection.getFirstElement();
		// These kinds are returned unchanged.
		if (o instanceof IModelType || o instanceof IType || o instanceof IPackageFragment || o instanceof IResource) {
			return o;
		}
		if (o instanceof ICompilationUnit) {
			IType primary = ((ICompilationUnit) o).findPrimaryType();
			// A unit with no primary type, e.g. one whose file name matches none of its types,
			// falls back to its file resource.
			return primary != null ? primary : ((ICompilationUnit) o).getResource();
		}
		if (o instanceof IOrdinaryClassFile) {
			return ((IOrdinaryClassFile) o).getType();
		}
		if (o instanceof IMember) {
			// Any other member, such as a field, method or initializer, stands for its declaring
			// type, since IType was handled above.
			return ((IMember) o).getDeclaringType();
		}
		if (o instanceof IJavaElement) {
			IResource resource = ((IJavaElement) o).getResource();
			// Elements with no resource, e.g. inside a library archive, are returned as they are.
			return resource != null ? resource : o;
		}
		if (o instanceof IAdaptable) {
			IJavaElement element = ((IAdaptable) o).getAdapter(IJavaElement.class);
			if (element != null) {
				// The adapted element goes through the same rules by being wrapped in a
				// one-element selection and recursing once.
				return selectedObject(new org.eclipse.jface.viewers.StructuredSelection(element));
			}
			IResource resource = ((IAdaptable) o).getAdapter(IResource.class);
			if (resource != null) {
				return resource;
			}
		}
		// Anything else is returned unchanged, so a non-empty selection never gives null here.
		return o;
	}

	/**
	 * @return the folder or project of the first selected element (the element itself when it is one), or null.
	 */
	public static IContainer containerFromSelection(IStructuredSelection selection) {
		if (selection == null || selection.isEmpty()) {
			return null;
		}
		Object o = selection.getFirstElement();
		IResource resource = null;
		if (o instanceof IModelType) {
			// If the model type has no JDT type, o becomes null, no branch below matches, and the
			// result is null.
			o = JavaElementUtil.toJavaType((IModelType) o);
		}
		if (o instanceof IResource) {
			resource = (IResource) o;
		} else if (o instanceof IJavaElement) {
			IJavaElement element = (IJavaElement) o;
			resource = element.getResource();
			// An element without a resource of its own falls back to its project.
			if (resource == null && element.getJavaProject() != null) {
				resource = element.getJavaProject().getProject();
			}
		} else if (o instanceof IAdaptable) {
			resource = ((IAdaptable) o).getAdapter(IResource.class);
		}
		if (resource == null) {
			return null;
		}
		// A file gives its parent: a selected Foo.java in src/p yields the folder src/p.
		return resource instanceof IContainer ? (IContainer) resource : resource.getParent();
	}

	/**
	 * @return a scope over the whole workspace, for type dialogs.
	 */
	public static IJavaSearchScope searchScope() {
		return SearchEngine.createWorkspaceScope();
	}

	/**
	 * Finds the package fragment root at a workspace path: the source folder at the path, or for a project path the
	 * project's first source folder.
	 * 
	 * @return the root, or null when the path names no Java project.
	 */
	public static IPackageFragmentRoot findSourceRoot(IPath path) {
		if (path == null || path.segmentCount() == 0) {
			return null;
		}
		// getProject returns a handle even for a missing project, so existence is tested on the
		// Java project; a missing or non-Java project gives null.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
		IJavaProject javaProject = JavaCore.create(project);
		if (!javaProject.exists()) {
			return null;
		}
		if (path.segmentCount() > 1) {
			IResource resource = project.findMember(path.removeFirstSegments(1));
			IJavaElement element = resource == null ? null : JavaCore.create(resource);
			// Only a folder that is itself a package fragment root is returned. Any other deeper
			// path, such as a package folder, falls back to JavaElementUtil.sourceRoot, as a bare
			// project path does.
			if (element instanceof IPackageFragmentRoot) {
				return (IPackageFragmentRoot) element;
			}
		}
		return JavaElementUtil.sourceRoot(javaProject);
	}

	/**
	 * @return the Java element of the file at a workspace path when it is on a project's class path, else null.
	 */
	public static Object lookupByPath(IPath path) {
		if (path == null) {
			return null;
		}
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		if (!(resource instanceof IFile)) {
			return null;
		}
		IJavaElement element = JavaCore.create((IFile) resource);
		// The exists test rejects handles JavaCore.create makes for files the Java model does not
		// hold.
		return element != null && element.exists() ? element : null;
	}
}
