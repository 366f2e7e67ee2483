/*
 * Wraps a JDT method or constructor for the model. Its return and parameter types go through
 * referenceOf, and its callers come from a workspace-wide JDT reference search whose matches are
 * mapped to the innermost enclosing method of a named type.
 */
package com.renretro.model.jdt;

import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.common.members.IModelMethod;
import com.renretro.model.common.members.ModelTypeReference;
import com.renretro.model.common.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;

/**
 * A model method or constructor backed by a JDT {@link IMethod}; its callers come from a JDT reference search.
 */
public class JdtModelMethod extends JdtModelMember implements IModelMethod {

	/**
	 * Use {@link JavaElementUtil#modelMemberOf}, which shares instances.
	 */
	public JdtModelMethod(IMethod method) {
		super(method);
	}

	private IMethod getMethod() {
		return (IMethod) element;
	}

	public List<IModelMethod> getCallers(IProgressMonitor monitor) {
		if (!exists()) {
			return Collections.emptyList();
		}
		// A LinkedHashSet drops a caller that calls the method several times, while keeping the
		// order in which the search reported matches.
		final Set<IModelMethod> callers = new LinkedHashSet<IModelMethod>();
		SearchPattern pattern = SearchPattern.createPattern(getMethod(), IJavaSearchConstants.REFERENCES);
		try {
			new SearchEngine().search(pattern, new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() },
					SearchEngine.createWorkspaceScope(), new SearchRequestor() {

						@Override
						public void acceptSearchMatch(SearchMatch match) {
							IMethod caller = enclosingNamedMethod((IJavaElement) match.getElement());
							if (caller != null) {
								callers.add((IModelMethod) JavaElementUtil.modelMemberOf(caller));
							}
						}
					}, monitor == null ? new NullProgressMonitor() : monitor);
		} catch (CoreException e) {
			// A failed search is logged, and the callers found so far are still returned.
			Log.error(e, getElementName(), 308);
		}
		return new ArrayList<IModelMethod>(callers);
	}

	public boolean isConstructor() {
		try {
			return exists() && getMethod().isConstructor();
		} catch (JavaModelException e) {
			return false;
		}
	}

	public ModelTypeReference getReturnTypeReference() {
		// Constructors have no return type, so they report null rather than a reference.
		if (isConstructor()) {
			return null;
		}
		try {
			return referenceOf(getMethod().getReturnType(), getMethod().getDeclaringType(), false);
		} catch (JavaModelException e) {
			return new ModelTypeReference("", null, 0, null, null, false);
		}
	}

	public List<ModelTypeReference> getParameterTypeReferences() {
		List<ModelTypeReference> result = new ArrayList<ModelTypeReference>();
		String[] types = getMethod().getParameterTypes();
		// Only the last parameter of a varargs method is marked as a variable argument list.
		boolean varargs = Flags.isVarargs(getFlags());
		for (int i = 0; i < types.length; i++) {
			result.add(referenceOf(types[i], getMethod().getDeclaringType(), varargs && i == types.length - 1));
		}
		return result;
	}

	/**
	 * @return the innermost method of a named type enclosing the element, or null (e.g. for a field initializer).
	 */
	private static IMethod enclosingNamedMethod(IJavaElement e) {
		while (e != null) {
			// Lambda methods, and methods whose declaring type is anonymous or a lambda, are
			// passed by walking up the parents. For example, a call inside a method of an
			// anonymous class created in A.run is reported as A.run.
			if (e instanceof IMethod && !((IMethod) e).isLambdaMethod()) {
				IType declaring = ((IMethod) e).getDeclaringType();
				if (declaring != null && JdtModelType.isNamed(declaring)) {
					return (IMethod) e;
				}
			}
			e = e.getParent();
		}
		return null;
	}
}
