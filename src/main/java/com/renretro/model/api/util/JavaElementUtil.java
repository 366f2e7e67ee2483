/*
 * Bridges JDT members and the model interfaces. modelMemberOf wraps a JDT type, field or method in
 * a JdtModelType, JdtModelField or JdtModelMethod, cached by handle identifier so that every
 * caller gets the same instance for one element; toJavaElement and toJavaType unwrap it again.
 * findType and resolve look types up by project name and qualified name through findJavaType.
 * resolve also builds a handle for a type that does not exist, so a reloaded diagram can still
 * name it. All methods are static and share one map.
 */
package com.renretro.model.api.util;

import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.jdt.JdtModelField;
import com.renretro.model.jdt.JdtModelMember;
import com.renretro.model.jdt.JdtModelMethod;
import com.renretro.model.jdt.JdtModelType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Converts between JDT elements and model members, and finds model types by project and name. It is the factory of
 * the model members: one shared instance per Java element.
 */
public class JavaElementUtil {

	/** the model members made so far, by handle identifier of their Java element */
	private static final Map<String, IModelMember> members = new ConcurrentHashMap<String, IModelMember>();

	private JavaElementUtil() {
	}

	/**
	 * Forgets the shared model members; later look-ups make new ones (equal to the old ones).
	 */
	static void clearCache() {
		// A member looked up after this call is a new object, not the one handed out before.
		members.clear();
	}

	/**
	 * @return the model type of a JDT type, null for null.
	 */
	public static IModelType modelTypeOf(IType type) {
		// The cast relies on an IType's handle having been cached from an IType, which always
		// produces a JdtModelType.
		return (IModelType) modelMemberOf(type);
	}

	/**
	 * @return the model member of a JDT type, field or method; null for null and for other members (initializers).
	 */
	public static IModelMember modelMemberOf(IMember member) {
		if (member == null) {
			return null;
		}
		String handle = member.getHandleIdentifier();
		IModelMember result = members.get(handle);
		if (result == null) {
			if (member instanceof IType) {
				result = new JdtModelType((IType) member);
			} else if (member instanceof IField) {
				result = new JdtModelField((IField) member);
			} else if (member instanceof IMethod) {
				result = new JdtModelMethod((IMethod) member);
			} else {
				// Other members, such as initializers, are neither wrapped nor cached.
				return null;
			}
			// If another thread stored a member for this handle first, its instance is kept and
			// the one just made is dropped, so all callers share one object.
			IModelMember old = members.putIfAbsent(handle, result);
			if (old != null) {
				result = old;
			}
		}
		return result;
	}

	/**
	 * Finds an existing type.
	 * 
	 * @param projectName
	 *            the Java project to search, or "" (or null) for every Java project of the workspace.
	 * @param fullyQualifiedName
	 *            the type's name, with '.' or '$' before member types.
	 * @return the type, or null when there is none.
	 */
	public static IModelType findType(String projectName, String fullyQualifiedName) {
		IType type = findJavaType(projectName, fullyQualifiedName);
		return type == null ? null : modelTypeOf(type);
	}

	/**
	 * Finds a type again, e.g. when a diagram is reloaded. When the type no longer exists the result stands for
	 * where it was, answers its name and is not {@link IModelType#exists()}.
	 * 
	 * @return the type, or null when not even its project can be named.
	 */
	public static IModelType resolve(String projectName, String fullyQualifiedName) {
		if (fullyQualifiedName == null) {
			return null;
		}
		IType type = findJavaType(projectName, fullyQualifiedName);
		if (type != null) {
			return modelTypeOf(type);
		}
		IJavaProject project = null;
		// JavaCore.create only makes a handle, so a named project is used even if it no longer
		// exists; only when no name is given is the first Java project of the workspace used.
		if (projectName != null && projectName.length() > 0) {
			project = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
		} else {
			IJavaProject[] projects = javaProjects();
			if (projects.length > 0) {
				project = projects[0];
			}
		}
		if (project == null) {
			return null;
		}
		// Example: "com.acme.Main" gives package com.acme, compilation unit Main.java in the
		// project's source root, and type Main; these JDT handles need not exist.
		String name = fullyQualifiedName.replace('$', '.');
		int dot = name.lastIndexOf('.');
		String packageName = dot < 0 ? "" : name.substring(0, dot);
		String simpleName = name.substring(dot + 1);
		return modelTypeOf(sourceRoot(project).getPackageFragment(packageName)
				.getCompilationUnit(simpleName + ".java").getType(simpleName));
	}

	/**
	 * @return the JDT member of a model member, null for null.
	 */
	public static IMember toJavaElement(IModelMember member) {
		// Members from other implementations of IModelMember also give null.
		return member instanceof JdtModelMember ? ((JdtModelMember) member).getJavaElement() : null;
	}

	/**
	 * @return the JDT type of a model type, null for null.
	 */
	public static IType toJavaElement(IModelType type) {
		return toJavaType(type);
	}

	/**
	 * @return the JDT type of a model type, null for null.
	 */
	public static IType toJavaType(IModelType type) {
		return type instanceof JdtModelType ? ((JdtModelType) type).getType() : null;
	}

	private static IType findJavaType(String projectName, String fullyQualifiedName) {
		if (fullyQualifiedName == null || fullyQualifiedName.length() == 0) {
			return null;
		}
		try {
			if (projectName != null && projectName.length() > 0) {
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
				IJavaProject javaProject = JavaCore.create(project);
				// With a named project the search stays inside it; a missing project or type gives
				// null without trying other projects.
				if (javaProject.exists()) {
					IType type = javaProject.findType(fullyQualifiedName);
					if (type != null && type.exists()) {
						return type;
					}
				}
				return null;
			}
			// a source type is preferred to a library type of the same name
			IType binary = null;
			// Example: if a type is found as a library type in an earlier project and as source in
			// a later one, the later project's source type is returned.
			for (IJavaProject javaProject : javaProjects()) {
				IType type = javaProject.findType(fullyQualifiedName);
				if (type != null && type.exists()) {
					if (!type.isBinary()) {
						return type;
					}
					if (binary == null) {
						binary = type;
					}
				}
			}
			return binary;
		} catch (JavaModelException e) {
			// A model failure in any project gives null for the whole look-up, not a partial
			// result.
			return null;
		}
	}

	/**
	 * @return the Java projects of the workspace.
	 */
	static IJavaProject[] javaProjects() {
		try {
			return JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()).getJavaProjects();
		} catch (JavaModelException e) {
			// A failure gives no projects, so the workspace-wide search finds nothing, and resolve
			// without a project name returns null.
			return new IJavaProject[0];
		}
	}

	/**
	 * @return the first source folder of a project, or the project itself as a root.
	 */
	static IPackageFragmentRoot sourceRoot(IJavaProject project) {
		try {
			if (project.exists()) {
				for (IPackageFragmentRoot root : project.getPackageFragmentRoots()) {
					if (root.getKind() == IPackageFragmentRoot.K_SOURCE) {
						return root;
					}
				}
			}
		} catch (JavaModelException e) {
			// the project as root
		}
		// Reached when the project has no source folder, does not exist or cannot be read; the
		// project folder then serves as the root.
		return project.getPackageFragmentRoot(project.getProject());
	}
}
