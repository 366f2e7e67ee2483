/*
 * Checks the model layer over JDT on TestSetupProject's shapes package, which has five types.
 * ModelChecker counts types under a selection with a limit and validates additions. ProjectLookup
 * builds the population sets. IModelType gives supertypes, subtypes, dependencies and callers, and
 * JavaElementUtil.findType finds types by project and qualified name. The helpers t and ts resolve
 * simple names in shapes and fail the test if a type is missing.
 */
package com.renretro.structureviews.tests;

import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.api.util.ModelChecker;
import com.renretro.model.api.util.ModelException;
import com.renretro.model.api.util.ProjectLookup;
import com.renretro.model.common.members.IModelMethod;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;

/**
 * The model over JDT on the shapes package: counting classes, the new-diagram wizard's population
 * sets, the relations the figure context menu adds, and finding types by name.
 */
public class ModelLookupTest extends StructureViewTestBase {

	private static final String P = "TestSetupProject";

	private IModelType t(String name) {
		IModelType type = JavaElementUtil.findType(P, "shapes." + name);
		assertNotNull(name, type);
		return type;
	}

	private Set<IModelType> ts(String... names) {
		Set<IModelType> result = new HashSet<IModelType>();
		for (String n : names) {
			result.add(t(n));
		}
		return result;
	}

	private IPackageFragment shapes() {
		// The shapes package fragment, reached through Shape's JDT type.
		return JavaElementUtil.toJavaType(t("Shape")).getPackageFragment();
	}

	public void testCountClasses() throws Exception {
		initModelApi();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(P);
		IJavaProject javaProject = JavaCore.create(project);
		// the action's limit comes from a hidden preference key, so it reads 0: no limit
		int limit = com.renretro.core.Activator.getDefault().getPreferenceStore().getInt("");
		// The count is 5 from the package, from the project, and from the Java project together
		// with the package, so nested selections are not counted twice. Two types, one as a model
		// type and one as a JDT type, count 2. A limit of 5 passes, while 4 throws ModelException.
		assertEquals(5, ModelChecker.countClasses(new Object[] { shapes() }, null, limit));
		assertEquals(5, ModelChecker.countClasses(new Object[] { project }, null, limit));
		assertEquals(5, ModelChecker.countClasses(new Object[] { javaProject, shapes() }, null, -1));
		assertEquals(2, ModelChecker.countClasses(new Object[] { t("Circle"), JavaElementUtil.toJavaType(t("Square")) },
				null, limit));
		assertEquals(5, ModelChecker.countClasses(new Object[] { project }, null, 5));
		try {
			ModelChecker.countClasses(new Object[] { project }, null, 4);
			fail();
		} catch (ModelException e) {
			// more types than the limit
		}
	}

	public void testAddCheck() throws Exception {
		List<IModelType> present = Arrays.asList(t("Circle"));
		// null: something to add
		assertNull(ModelChecker.validate(present, new Object[] { shapes() }, null, 0));
		// validate returns null when the selection adds something. Circle alone is already
		// present, so it returns non-null, as does a single field with nothing present.
		assertNull(ModelChecker.validate(present, new Object[] { t("Circle"), t("Square") }, null, 0));
		assertNotNull(ModelChecker.validate(present, new Object[] { t("Circle") }, null, 0));
		assertNotNull(ModelChecker.validate(new ArrayList<IModelType>(),
				new Object[] { JavaElementUtil.toJavaType(t("Circle")).getFields()[0] }, null, 0));
	}

	public void testPopulationSets() throws Exception {
		assertEquals(ts("Shape", "AbstractShape", "Circle", "Square", "Drawing"), ProjectLookup.typesIn(shapes()));
		// With flags (true, false), hierarchyTypes gives the type and its supertypes; with (false,
		// true), it gives the type and its subtypes.
		assertEquals(ts("Circle", "AbstractShape", "Shape"), ProjectLookup.hierarchyTypes(t("Circle"), true, false));
		assertEquals(ts("Shape", "AbstractShape", "Circle", "Square"),
				ProjectLookup.hierarchyTypes(t("Shape"), false, true));
		// Drawing's referenced types include itself and Shape but not Circle. Shape with flags
		// (false, true) gives exactly itself, Drawing and AbstractShape.
		assertTrue(ProjectLookup.referencedTypes(t("Drawing"), true, false, null).containsAll(ts("Drawing", "Shape")));
		assertFalse(ProjectLookup.referencedTypes(t("Drawing"), true, false, null).contains(t("Circle")));
		assertEquals(ts("Shape", "Drawing", "AbstractShape"), ProjectLookup.referencedTypes(t("Shape"), false, true, null));
	}

	public void testRelations() throws Exception {
		// false gives direct supertypes or subtypes only, and true follows them transitively, so
		// Circle reaches Shape through AbstractShape.
		assertEquals(ts("AbstractShape"), t("Circle").getSuperTypes(false));
		assertEquals(ts("AbstractShape", "Shape"), t("Circle").getSuperTypes(true));
		assertEquals(ts("AbstractShape"), t("Shape").getSubTypes(false));
		assertEquals(ts("AbstractShape", "Circle", "Square"), t("Shape").getSubTypes(true));
		assertTrue(t("Drawing").getOutwardDependencies().contains(t("Shape")));
		assertTrue(t("Shape").getInwardDependencies().contains(t("Drawing")));
		IModelMethod area = t("Shape").getMethods().get(0);
		// Shape's first method has exactly one caller, Drawing's first method.
		assertEquals(Arrays.asList(t("Drawing").getMethods().get(0)), area.getCallers(null));
	}

	public void testFindType() throws Exception {
		assertFalse(t("Circle").isBinary());
		IModelType string = JavaElementUtil.findType(P, "java.lang.String");
		assertTrue(string.isBinary());
		assertEquals(t("Circle"), JavaElementUtil.findType("", "shapes.Circle"));
		// Unknown types, types outside the given project's reach and unknown projects all give
		// null rather than an exception.
		assertNull(JavaElementUtil.findType(P, "shapes.Triangle"));
		assertNull(JavaElementUtil.findType("TempProject", "shapes.Circle"));
		assertNull(JavaElementUtil.findType("NoProject", "shapes.Circle"));
	}
}
