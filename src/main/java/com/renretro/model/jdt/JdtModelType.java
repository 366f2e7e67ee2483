/*
 * Wraps a JDT type for the model and answers structural questions about it. Super and subtypes
 * come from JDT type hierarchies. Outward dependencies come from a resolved AST of the type's
 * source range or, for binary types, from the type references of its fields, methods and direct
 * supertypes. Inward dependencies come from a workspace reference search. Every query returns an
 * empty result for a type that no longer exists, and JDT failures are logged with a code unique to
 * the query while the partial result is still returned.
 */
package com.renretro.model.jdt;

import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.common.members.IModelField;
import com.renretro.model.common.members.IModelMethod;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.members.ModelTypeReference;
import com.renretro.model.common.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.ITypeParameter;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;

/**
 * A model type backed by a JDT {@link IType}; hierarchies come from JDT type hierarchies, outward dependencies from
 * the resolved AST of its source, inward dependencies from the JDT search engine.
 */
public class JdtModelType extends JdtModelMember implements IModelType {

	private static final String OBJECT = "java.lang.Object";

	/**
	 * The name and the project are captured at construction, so both stay available after the type
	 * is deleted.
	 */
	private final String fullyQualifiedName;

	private final String projectName;

	/**
	 * Use {@link JavaElementUtil#modelTypeOf(IType)}, which shares instances.
	 */
	public JdtModelType(IType type) {
		super(type);
		this.fullyQualifiedName = type.getFullyQualifiedName('.');
		this.projectName = type.getJavaProject().getElementName();
	}

	/**
	 * @return the JDT type.
	 */
	public IType getType() {
		return (IType) element;
	}

	public String getFullyQualifiedName() {
		return fullyQualifiedName;
	}

	public String getJavaProjectName() {
		return projectName;
	}

	public String getParameterizedName(boolean qualified) {
		StringBuilder b = new StringBuilder(qualified ? fullyQualifiedName : getElementName());
		try {
			// A missing type is rendered without type parameters. For an existing Map this gives
			// "java.util.Map<K, V>" when qualified and "Map<K, V>" otherwise.
			ITypeParameter[] parameters = getType().exists() ? getType().getTypeParameters() : new ITypeParameter[0];
			if (parameters.length > 0) {
				b.append('<');
				for (int i = 0; i < parameters.length; i++) {
					if (i > 0) {
						b.append(", ");
					}
					b.append(parameters[i].getElementName());
				}
				b.append('>');
			}
		} catch (JavaModelException e) {
			// the name alone
		}
		return b.toString();
	}

	@Override
	public String toString() {
		return fullyQualifiedName;
	}

	public boolean isBinary() {
		return getType().isBinary();
	}

	public boolean isTopLevel() {
		return getType().getDeclaringType() == null;
	}

	public boolean isInterface() {
		try {
			return getType().exists() && getType().isInterface();
		} catch (JavaModelException e) {
			return false;
		}
	}

	public Set<IModelType> getSuperTypes(boolean all) {
		Set<IModelType> result = new LinkedHashSet<IModelType>();
		if (!exists()) {
			return result;
		}
		try {
			// A supertype hierarchy is enough here, and java.lang.Object is left out of the
			// result.
			ITypeHierarchy hierarchy = getType().newSupertypeHierarchy(new NullProgressMonitor());
			IType[] types = all ? hierarchy.getAllSupertypes(getType()) : hierarchy.getSupertypes(getType());
			for (IType t : types) {
				if (!OBJECT.equals(t.getFullyQualifiedName())) {
					result.add(JavaElementUtil.modelTypeOf(t));
				}
			}
		} catch (JavaModelException e) {
			Log.error(e, fullyQualifiedName, 301);
		}
		return result;
	}

	public Set<IModelType> getSubTypes(boolean all) {
		Set<IModelType> result = new LinkedHashSet<IModelType>();
		if (!exists()) {
			return result;
		}
		try {
			// Subtypes need a full type hierarchy; anonymous classes and lambdas are dropped, so
			// only named types appear.
			ITypeHierarchy hierarchy = getType().newTypeHierarchy(new NullProgressMonitor());
			IType[] types = all ? hierarchy.getAllSubtypes(getType()) : hierarchy.getSubtypes(getType());
			for (IType t : types) {
				if (isNamed(t)) {
					result.add(JavaElementUtil.modelTypeOf(t));
				}
			}
		} catch (JavaModelException e) {
			Log.error(e, fullyQualifiedName, 302);
		}
		return result;
	}

	public Set<IModelType> getOutwardDependencies() {
		Set<IModelType> result = new LinkedHashSet<IModelType>();
		if (!exists()) {
			return result;
		}
		try {
			// Binary types take their dependencies from signatures, and source types from the
			// parsed compilation unit.
			if (isBinary()) {
				addSignatureDependencies(result);
			} else {
				addSourceDependencies(result);
			}
		} catch (JavaModelException e) {
			Log.error(e, fullyQualifiedName, 303);
		}
		return result;
	}

	/**
	 * Adds the types named in the type's source (declarations, expressions, type arguments), as the compiler
	 * resolves them.
	 */
	private void addSourceDependencies(final Set<IModelType> result) throws JavaModelException {
		ICompilationUnit unit = getType().getCompilationUnit();
		ISourceRange range = getType().getSourceRange();
		// A type without a compilation unit or a source range contributes nothing.
		if (unit == null || range == null) {
			return;
		}
		final int start = range.getOffset();
		final int end = start + range.getLength();
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setSource(unit);
		parser.setResolveBindings(true);
		// The whole compilation unit is parsed with bindings, but only names starting inside the
		// type's range [start, end) count. With offset 100 and length 50 that is 100 to 149, so
		// other top-level types in the same file are left out.
		ASTNode ast = parser.createAST(new NullProgressMonitor());
		ast.accept(new ASTVisitor() {

			@Override
			public boolean visit(SimpleName name) {
				if (name.getStartPosition() >= start && name.getStartPosition() < end) {
					// Names of methods, fields and variables resolve to other binding kinds and
					// are ignored; only type bindings are added.
					IBinding binding = name.resolveBinding();
					if (binding instanceof ITypeBinding) {
						addDependency(result, (ITypeBinding) binding);
					}
				}
				// Returning true visits nested nodes, so names inside bodies and type arguments
				// are reached.
				return true;
			}
		});
	}

	private void addDependency(Set<IModelType> result, ITypeBinding binding) {
		if (binding.isArray()) {
			// An array counts as its element type, so String[][] adds String.
			binding = binding.getElementType();
		}
		if (binding.isPrimitive() || binding.isTypeVariable() || binding.isWildcardType() || binding.isCapture()
				|| binding.isNullType()) {
			return;
		}
		// Taking the type declaration maps every parameterization to its generic type, so
		// List<String> and List<Integer> both add List. A binding without a Java element fails the
		// instanceof check and is skipped.
		IJavaElement element = binding.getTypeDeclaration().getJavaElement();
		if (element instanceof IType && isNamed((IType) element) && !isInside((IType) element)) {
			result.add(JavaElementUtil.modelTypeOf((IType) element));
		}
	}

	/**
	 * @return true when the given type is this type or one nested in it.
	 */
	private boolean isInside(IType t) {
		// Walks up the parent chain of the given element. For a type Outer.Inner checked from
		// Outer, the walk visits Inner and then Outer, which matches.
		for (IJavaElement e = t; e != null; e = e.getParent()) {
			if (e.equals(getType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the types of a class file's signatures: supertypes, field types, method return and parameter types.
	 */
	private void addSignatureDependencies(Set<IModelType> result) throws JavaModelException {
		List<ModelTypeReference> references = new ArrayList<ModelTypeReference>();
		for (IModelField field : getFields()) {
			references.add(field.getTypeReference());
		}
		for (IModelMethod method : getMethods()) {
			if (method.getReturnTypeReference() != null) {
				references.add(method.getReturnTypeReference());
			}
			references.addAll(method.getParameterTypeReferences());
		}
		// Only direct supertypes are added, without java.lang.Object, since getSuperTypes leaves
		// it out.
		result.addAll(getSuperTypes(false));
		for (ModelTypeReference reference : references) {
			// Both the raw type and the contained type are added, so a field of type List<Foo>
			// contributes List and Foo. The type itself and the types nested in it are excluded.
			for (IModelType t : new IModelType[] { reference.getRawType(), reference.getContainedType() }) {
				if (t != null && !isInside(((JdtModelType) t).getType())) {
					result.add(t);
				}
			}
		}
	}

	public Set<IModelType> getInwardDependencies() {
		final Set<IModelType> result = new LinkedHashSet<IModelType>();
		if (!exists()) {
			return result;
		}
		SearchPattern pattern = SearchPattern.createPattern(getType(), IJavaSearchConstants.REFERENCES);
		try {
			new SearchEngine().search(pattern, new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() },
					SearchEngine.createWorkspaceScope(), new SearchRequestor() {

						@Override
						public void acceptSearchMatch(SearchMatch match) {
							IType t = enclosingNamedType((IJavaElement) match.getElement());
							// Only matches inside the type itself are dropped. Matches with no
							// enclosing named type, such as import declarations, give null and are
							// skipped.
							if (t != null && !t.equals(getType())) {
								result.add(JavaElementUtil.modelTypeOf(t));
							}
						}
					}, new NullProgressMonitor());
		} catch (CoreException e) {
			Log.error(e, fullyQualifiedName, 304);
		}
		return result;
	}

	public List<IModelField> getFields() {
		// A missing type returns an immutable empty list; an existing one gets a new modifiable
		// list.
		if (!exists()) {
			return Collections.emptyList();
		}
		List<IModelField> result = new ArrayList<IModelField>();
		try {
			for (IField f : getType().getFields()) {
				result.add((IModelField) JavaElementUtil.modelMemberOf(f));
			}
		} catch (JavaModelException e) {
			Log.error(e, fullyQualifiedName, 305);
		}
		return result;
	}

	public List<IModelMethod> getMethods() {
		if (!exists()) {
			return Collections.emptyList();
		}
		List<IModelMethod> result = new ArrayList<IModelMethod>();
		try {
			for (IMethod m : getType().getMethods()) {
				result.add((IModelMethod) JavaElementUtil.modelMemberOf(m));
			}
		} catch (JavaModelException e) {
			Log.error(e, fullyQualifiedName, 306);
		}
		return result;
	}

	public List<IModelType> getTypes() {
		if (!exists()) {
			return Collections.emptyList();
		}
		List<IModelType> result = new ArrayList<IModelType>();
		try {
			for (IType t : getType().getTypes()) {
				result.add(JavaElementUtil.modelTypeOf(t));
			}
		} catch (JavaModelException e) {
			Log.error(e, fullyQualifiedName, 307);
		}
		return result;
	}

	/**
	 * @return true unless the type is anonymous or a lambda.
	 */
	static boolean isNamed(IType t) {
		try {
			// A type whose kind cannot be read is treated as unnamed, so callers drop it.
			return !t.isLambda() && !t.isAnonymous();
		} catch (JavaModelException e) {
			return false;
		}
	}

	/**
	 * @return the innermost named type enclosing the element, or null (e.g. for an import declaration).
	 */
	static IType enclosingNamedType(IJavaElement e) {
		while (e != null) {
			// Anonymous classes and lambdas are walked past to reach the named type around them.
			if (e instanceof IType && isNamed((IType) e)) {
				return (IType) e;
			}
			e = e.getParent();
		}
		return null;
	}
}
