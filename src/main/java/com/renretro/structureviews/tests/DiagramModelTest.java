/*
 * Tests how the diagram model's figure types are checked against Java model elements and workspace
 * resources, and how its listener count reacts to the command stack. Each test builds a diagram
 * with helpers from StructureViewTestBase, such as createTempDiagram, drawDiagram,
 * drawDiagramFromPath and openDiagramEditor. It then passes one or more inputs to
 * ModelChecker.checkMessage and checkElements, together with that diagram's figure types.
 * Assertions cover the returned message (null, empty or a label), the number of ModelResult
 * matches, their element and kind, countErrors and resolve. Most steps pair a null message with a
 * non-empty match list and an empty message with an empty list. Type names, project names and
 * paths are produced by DiagramXmlWriter.decodeString and DiagramUtilLabels.text.
 */
package com.renretro.structureviews.tests;

import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.api.util.ModelChecker;
import com.renretro.model.api.util.ModelKind;
import com.renretro.model.api.util.ModelResult;
import com.renretro.model.api.util.ProjectLookup;
import com.renretro.model.common.members.IModelType;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.util.DiagramUtilLabels;
import com.renretro.structureviews.io.DiagramXmlWriter;
import com.renretro.tests.framework.CompletionMonitor;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;

/**
 * <p>Exercise the model-backed diagram path with temporary workspace diagrams.
 */
public class DiagramModelTest extends StructureViewTestBase {

	/**
	 * Checks a whole Java project and its workspace resource. It also requires checkElements to
	 * throw for that project, even though checkMessage accepts it.
	 */
	public void testProjectLoad() throws Exception {
		try {
			// The property name and the compared value are both built by the label helpers; when
			// they match, the test returns without checking anything.
			String os = System.getProperty(DiagramXmlWriter.decodeString(""));
			// skipped when the system property has this value
			if(DiagramUtilLabels.text("")
					.equals(os)) {
				return;
			}
		} catch(Throwable e) {
			return;
		}
		logStep(DiagramXmlWriter.decodeString(""));
		
		DiagramCanvas canvas = createTempDiagram();
		IModelType mtype = JavaElementUtil.findType("",
				DiagramUtilLabels.text(""));
		// A null message is required for the Java project that owns the located type.
		String message = ModelChecker.checkMessage(canvas.getDiagramModel().getFigureTypes(),
				new Object[] { JavaElementUtil.toJavaType(mtype).getJavaProject() },
				new NullProgressMonitor(),
				100);
		assertTrue(DiagramXmlWriter.decodeString(""), 
				message == null);
		
		boolean pass = false;
		// checking the elements of a whole project is expected to throw
		try {
			// The boolean argument and the limit of 100 are the same as in every other
			// checkElements call in this class.
			ModelChecker.checkElements(canvas.getDiagramModel().getFigureTypes(),
					new Object[] { JavaElementUtil.toJavaType(mtype).getJavaProject() },
					false,
					new NullProgressMonitor(),
					100);
		} catch(Exception e) {
			// Any Exception subtype sets the flag, so the exception's type is not checked; an
			// Error is not caught here and fails the test.
			pass = true;
		}
		assertTrue(pass);
		
		// The same project, passed as its workspace resource from getCorrespondingResource, must
		// also give a null message.
		message = ModelChecker.checkMessage(canvas.getDiagramModel().getFigureTypes(),
				new Object[] { JavaElementUtil.toJavaType(mtype).getJavaProject().getCorrespondingResource() },
				new NullProgressMonitor(),
				100);
		assertTrue(message == null);
		
		// The result is discarded; this repeat call only has to finish without throwing after the
		// failed checkElements call.
		ModelChecker.checkMessage(canvas.getDiagramModel().getFigureTypes(),
				new Object[] { JavaElementUtil.toJavaType(mtype).getJavaProject() },
				new NullProgressMonitor(),
				100);
	}

	/**
	 * Tracks the diagram model's listener count across drawing and across command-stack listener
	 * changes. A count of 1 is expected only after a CompletionMonitor has been added to the
	 * command stack and has completed.
	 */
	public void testListenerRegistration() throws Exception {
		DiagramCanvas canvas = createTempDiagram();

		logStep(DiagramUtilLabels.text(""));		
		// A fresh temporary diagram starts with no model listeners.
		assertTrue(canvas.getDiagramModel().getListeners().size() == 0);
		
		drawDiagramFromPath("",
				DiagramXmlWriter.decodeString(""),
				canvas);
		
		// Drawing from a path on its own is expected to leave the listener count at zero.
		assertTrue(canvas.getDiagramModel().getListeners().size() == 0);
		
		CompletionMonitor monitor = new CompletionMonitor(this);
		// Removes a monitor that was never added; the count must still be zero once the monitor
		// reports completion.
		canvas.getCommandStack().removeListener(monitor);
		monitor.waitForCompletion();
		
		assertTrue(canvas.getDiagramModel().getListeners().size() == 0);
		
		monitor = new CompletionMonitor(this);
		// Adding the monitor to the command stack, and not to the diagram model, is what the test
		// expects to raise the model's listener count to one.
		canvas.getCommandStack().addListener(monitor);
		
		monitor.waitForCompletion();
		
		assertTrue(canvas.getDiagramModel().getListeners().size() == 1);
	}
	
	public String getName2() {
		return DiagramUtilLabels.text("");
	}

	/**
	 * Like testListenerRegistration, but the diagram is drawn from two named entries, so the
	 * expected count after adding a listener back is 2 rather than 1.
	 */
	public void testMultipleListeners() throws Exception {
		logStep(DiagramXmlWriter.decodeString(""));
		
		DiagramCanvas canvas = createTempDiagram();
		drawDiagram("",
				new String[] { DiagramUtilLabels.text(""),
			DiagramXmlWriter.decodeString("") },
				canvas);

		// Two drawn entries give two listeners before any command-stack change.
		assertTrue(canvas.getDiagramModel().getListeners().size() == 2);
		
		CompletionMonitor monitor = new CompletionMonitor(this);
		// wait until the diagram model has finished loading
		while(canvas.getDiagramModel().isLoaded() == false) {
			Thread.sleep(200);
		}
		// Removing the monitor from the command stack is expected to drop the model's listeners to
		// zero once the model has loaded again.
		canvas.getCommandStack().removeListener(monitor);
		monitor.waitForCompletion();
		// Each of these polling loops checks every 200 ms and ends only when isLoaded returns
		// true, so listener counts are read only after loading has settled.
		while(canvas.getDiagramModel().isLoaded() == false) {
			Thread.sleep(200);
		}
		assertTrue(canvas.getDiagramModel().getListeners().size() == 0);
		
		monitor = new CompletionMonitor(this);
		canvas.getCommandStack().addListener(monitor);
		while(canvas.getDiagramModel().isLoaded() == false) {
			Thread.sleep(200);
		}
		
		monitor.waitForCompletion();
		
		// The failure message starts with the actual listener count, so a mismatch shows the
		// observed value.
		assertTrue(canvas.getDiagramModel().getListeners().size() + DiagramUtilLabels.text(""), 
				canvas.getDiagramModel().getListeners().size() == 2);
	}

	/**
	 * Walks one input kind per logged step and checks checkMessage and checkElements for each:
	 * Java project, workspace project, package fragment, compilation-unit file, model type, null
	 * and empty input, nested and member types, files, folders, methods and fields. It starts on
	 * canvas, then moves to canvas2, which later steps change by drawing into it, so the order of
	 * the steps matters.
	 */
	public void testResourceLookup() throws Exception {
		DiagramCanvas canvas = createTempDiagram();
		Object locator = null;
		
		IModelType mtype = JavaElementUtil.findType("",
				DiagramXmlWriter.decodeString(""));
		
		logStep(DiagramUtilLabels.text(""));
		
		// The Java model is created over the workspace root so that a Java project can be looked
		// up by name.
		IWorkspaceRoot wroot = ResourcesPlugin.getWorkspace().getRoot();
		IJavaModel root = JavaCore.create(wroot);
		String jprojectName = DiagramXmlWriter.decodeString("");
		IJavaProject oproject = root.getJavaProject(jprojectName);
		assertTrue(oproject != null);
		
		String result = ModelChecker.checkMessage(canvas.getDiagramModel().getFigureTypes(),
				new Object[] { oproject },
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(""));

		List matches = ModelChecker.checkElements(canvas.getDiagramModel().getFigureTypes(),
				new Object[] { oproject },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 0);
		
		logStep(DiagramUtilLabels.text(""));
		
		// IWorkspaceRoot.getProject returns a handle whether or not a project with that name
		// exists.
		IProject oproject2 = wroot.getProject(DiagramXmlWriter.decodeString(""));
		assertTrue(oproject2 != null);

		result = ModelChecker.checkMessage(canvas.getDiagramModel().getFigureTypes(),
				new Object[] { oproject2 },
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(""));

		matches = ModelChecker.checkElements(canvas.getDiagramModel().getFigureTypes(),
				new Object[] { oproject2 },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 0);
		
		logStep(DiagramUtilLabels.text(""));
		
		Path path = new Path(DiagramXmlWriter.decodeString(""));
		// The path is resolved inside the Java project of the located type and must name a
		// package; this input gives no matches.
		IJavaElement element = JavaElementUtil.toJavaType(mtype).getJavaProject().findElement(path);
		assertTrue(element instanceof IPackageFragment);
		
		result = ModelChecker.checkMessage(canvas.getDiagramModel().getFigureTypes(),
				new Object[] { element },
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(""));

		matches = ModelChecker.checkElements(canvas.getDiagramModel().getFigureTypes(),
				new Object[] { element },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 0);
		
		logStep(DiagramUtilLabels.text(""));
		
		// The compilation unit that holds the located type is passed as its workspace file and
		// must give exactly one match.
		IResource resource = JavaElementUtil.toJavaType(mtype).getCompilationUnit().getCorrespondingResource();
		
		assertTrue(DiagramXmlWriter.decodeString(""), resource instanceof IFile);
		
		result = ModelChecker.checkMessage(canvas.getDiagramModel().getFigureTypes(),
				new Object[] { resource },
				new NullProgressMonitor(),
				100);
		assertTrue(DiagramUtilLabels.text(""), result == null);

		matches = ModelChecker.checkElements(canvas.getDiagramModel().getFigureTypes(),
				new Object[] { resource },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 1);
		
		logStep(DiagramXmlWriter.decodeString(""));
		
		// A second, fresh diagram is used for the checks that follow.
		DiagramCanvas canvas2 = createTempDiagram();

		// The located model type, passed directly, must give one match whose element equals that
		// same type.
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { mtype },
				new NullProgressMonitor(),
				100);
		assertTrue(DiagramUtilLabels.text(""),
				result == null);

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { mtype },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 1);
		assertTrue(((ModelResult) matches.get(0)).getElement().equals(mtype));
		
		logStep(DiagramXmlWriter.decodeString(""));
		
		// canvas2 is replaced here, so the steps below start from a diagram with nothing drawn.
		canvas2 = createTempDiagram();
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				(Object[]) null,
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(""));

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { null },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 0);
		
		logStep(DiagramUtilLabels.text(""));

		// An empty input array gives no matches and an empty message, the same as the null cases
		// above.
		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] {},
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 0);

		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] {},
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(""));
		
		logStep(DiagramXmlWriter.decodeString(""));
		
		path = new Path(DiagramUtilLabels.text(""));
		Object object = JavaElementUtil.toJavaType(mtype).getJavaProject().findElement(path);
		// The failure message appends the runtime class of the found element, so a wrong element
		// kind is visible.
		assertTrue(DiagramXmlWriter.decodeString("") + object.getClass().getName(),
				object instanceof IPackageFragment);
		
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { object },
				new NullProgressMonitor(),
				100);
		assertTrue(DiagramUtilLabels.text(""), result == null);

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { object },
				false,
				new NullProgressMonitor(),
				100);
		// The single match for this package is required to be the type found by name just below,
		// not the package itself.
		assertTrue(matches.size() == 1);
		
		IModelType onestedDetail = JavaElementUtil.findType("",
				DiagramXmlWriter.decodeString(""));
		assertTrue(((ModelResult) matches.get(0)).getElement().equals(onestedDetail));
		
		logStep(DiagramUtilLabels.text(""));
		
		// onestedDetail is reassigned here and is used again later, after the diagram has been
		// drawn into.
		onestedDetail = JavaElementUtil.findType("",
				DiagramXmlWriter.decodeString(""));
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { onestedDetail },
				new NullProgressMonitor(),
				100);
		assertTrue(DiagramUtilLabels.text(""), result == null);

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { onestedDetail },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 1);
		assertTrue(((ModelResult) matches.get(0)).getElement().equals(onestedDetail));

		logStep(DiagramXmlWriter.decodeString(""));
		
		IFile ifile = JavaElementUtil.toJavaType(mtype).getJavaProject().getProject().getFile(DiagramUtilLabels.text(""));
		
		assertTrue(ifile != null);
		
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { ifile },
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(""));

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { ifile },
				false,	
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 0);
		
		logStep(DiagramXmlWriter.decodeString(""));
		
		// This folder must give a null message and exactly three matches; the two folders checked
		// next give none.
		IFolder res = JavaElementUtil.toJavaType(mtype).getJavaProject().getProject().getFolder(DiagramUtilLabels.text(""));
		
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { res },
				new NullProgressMonitor(),
				100);
		assertTrue(result == null);

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { res },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 3);
		
		logStep(DiagramXmlWriter.decodeString(""));
		
		res = JavaElementUtil.toJavaType(mtype).getJavaProject().getProject().getFolder(DiagramUtilLabels.text(""));
		
		assertTrue(res != null);
		
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { res },
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(""));

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { res },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 0);
		
		logStep(DiagramXmlWriter.decodeString(""));
		
		res = JavaElementUtil.toJavaType(mtype).getJavaProject().getProject().getFolder(DiagramUtilLabels.text(""));
		
		assertTrue(res != null);
		
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { res },
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(""));

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { res },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 0);

		logStep(DiagramXmlWriter.decodeString(""));
		
		// A file inside the project that must match exactly one type, compared by equality with a
		// separate findType lookup.
		IFile cfile = JavaElementUtil.toJavaType(mtype).getJavaProject().getProject().getFile(DiagramUtilLabels.text(""));
		assertTrue(cfile != null);
		
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { cfile },
				new NullProgressMonitor(),
				100);
		assertTrue(result == null);

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { cfile },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 1);
		assertTrue(((ModelResult) matches.get(0)).getElement().equals(JavaElementUtil.findType("",
				DiagramXmlWriter.decodeString(""))));
		
		logStep(DiagramUtilLabels.text(""));
		
		cfile = JavaElementUtil.toJavaType(mtype).getJavaProject().getProject().getFile(DiagramXmlWriter.decodeString(""));
		assertTrue(cfile != null);

		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { cfile },
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(""));

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { cfile },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 0);

		logStep(DiagramUtilLabels.text(""));

		// Drawing into canvas2 changes its figure types; the same onestedDetail that gave a null
		// message before now gives a message equal to a label, still with one match.
		drawDiagramFromPath("",
				DiagramXmlWriter.decodeString(""),
				canvas2);
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { onestedDetail },
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(DiagramUtilLabels.text("")));

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { onestedDetail },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 1);
		// After drawing, that match is TYPE_KIND and produces no errors and nothing to resolve.
		assertTrue(((ModelResult) matches.get(0)).getKind() == ModelKind.TYPE_KIND);
		
		assertTrue(ModelChecker.resolve(matches,
				new NullProgressMonitor()).size() == 0);

		assertTrue(ModelChecker.countErrors(matches) == 0);
		
		logStep(DiagramXmlWriter.decodeString(""));
		
		IModelType twotypes = JavaElementUtil.findType("",
				DiagramUtilLabels.text(""));
		assertTrue(twotypes != null);

		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { twotypes },
				new NullProgressMonitor(),
				100);
		assertTrue(result == null);
		
		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { twotypes },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 1);
		assertTrue(((ModelResult) matches.get(0)).getElement().equals(twotypes));

		// Drawing a second path must not change the single error-free match for twotypes.
		drawDiagramFromPath("",
				DiagramXmlWriter.decodeString(""),
				canvas2);
		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { twotypes },
				false,
				new NullProgressMonitor(),
				100);

		assertTrue(matches.size() == 1);	
		assertTrue(ModelChecker.countErrors(matches) == 0);

		assertTrue(ModelChecker.resolve(matches,
				new NullProgressMonitor()).size() == 0);
		
		logStep(DiagramUtilLabels.text(""));
		
		// A different type: still one match, but now with one error and one resolved entry. Where
		// a step asserts both countErrors and resolve, the two numbers are equal.
		twotypes = JavaElementUtil.findType("",
				DiagramXmlWriter.decodeString(""));
		assertTrue(twotypes != null);
		
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { twotypes },
				new NullProgressMonitor(),
				100);
		assertTrue(result == null);

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { twotypes },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 1);
		assertTrue(((ModelResult) matches.get(0)).getElement().getFullyQualifiedName().equals(DiagramUtilLabels.text("")));

		assertTrue(ModelChecker.countErrors(matches) == 1);
		
		assertTrue(ModelChecker.resolve(matches,
				new NullProgressMonitor()).size() == 1);
		
		logStep(DiagramXmlWriter.decodeString(""));

		cfile = JavaElementUtil.toJavaType(mtype).getJavaProject().getProject().getFile(DiagramUtilLabels.text(""));
		assertTrue(cfile != null);
		IPath fullPath = cfile.getFullPath();
		// The lookup must succeed for this file before it is checked; the file then gives twelve
		// matches.
		assertTrue(ProjectLookup.lookupByPath(fullPath) != null);
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { cfile },
				new NullProgressMonitor(),
				100);
		assertTrue(result == null);

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { cfile },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 12);
		// resolve is run on all twelve matches, and each resolved element is cast to IModelType.
		Iterator i = ModelChecker.resolve(matches,
				new NullProgressMonitor()).iterator();
		// every resolved type must be a top-level type
		while(i.hasNext()) {
			IModelType type = (IModelType) i.next();
			
			assertTrue(type.getFullyQualifiedName() + DiagramXmlWriter.decodeString(""),
					type.isTopLevel());
		}
		
		logStep(DiagramUtilLabels.text(""));
		
		ifile = JavaElementUtil.toJavaType(mtype).getJavaProject().getProject().getFile(DiagramXmlWriter.decodeString(""));
		
		assertTrue(ifile != null);
		
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { ifile },
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(""));

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { ifile },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 0);

		
		logStep(DiagramUtilLabels.text(""));
		
		IModelType stype = JavaElementUtil.findType("",
				DiagramXmlWriter.decodeString(""));

		assertTrue(stype != null);
		
		// The lists must not be empty because their first element is passed to checkElements
		// below.
		assertTrue(!stype.getMethods().isEmpty());
		
		// All methods are checked together for the message, but only the first method is checked
		// for matches; neither gives any result.
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				stype.getMethods().toArray(),
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(""));

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { stype.getMethods().get(0) },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 0);

		
		logStep(DiagramUtilLabels.text(""));
		
		assertTrue(!stype.getFields().isEmpty());

		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				stype.getFields().toArray(),
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(""));

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { stype.getFields().get(0) },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 0);
		
				
		logStep(DiagramXmlWriter.decodeString(""));
		
		// This file must exist in the project while ProjectLookup finds nothing for its path; it
		// then gives no matches.
		IFile ifileOld = JavaElementUtil.toJavaType(mtype).getJavaProject().getProject().getFile(DiagramUtilLabels.text(""));
		
		assertTrue(ifileOld != null);
		
		assertTrue(ifileOld.exists());
		
		fullPath = ifileOld.getFullPath();
		
		assertTrue(ProjectLookup.lookupByPath(fullPath) == null);

		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { ifileOld },
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(""));

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { ifileOld },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 0);
		
		logStep(DiagramXmlWriter.decodeString(""));
		
		// This file gives one match with one error and one resolved entry, and the match's element
		// is checked by fully qualified name.
		IFile bogus = JavaElementUtil.toJavaType(mtype).getJavaProject().getProject().getFile(DiagramUtilLabels.text(""));
		
		assertTrue(bogus != null);
		
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { bogus },
				new NullProgressMonitor(),
				100);
		assertTrue(result == null);

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { bogus },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 1);

		assertTrue(ModelChecker.countErrors(matches) == 1);
		
		assertTrue(ModelChecker.resolve(matches,
				new NullProgressMonitor()).size() == 1);

		assertTrue(((ModelResult) matches.get(0)).getElement().getFullyQualifiedName().equals(DiagramXmlWriter.decodeString("")));
		
		logStep(DiagramUtilLabels.text(""));
		
		IFile opackage = JavaElementUtil.toJavaType(mtype).getJavaProject().getProject().getFile(DiagramXmlWriter.decodeString(""));
		
		assertTrue(opackage != null);
		
		result = ModelChecker.checkMessage(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { opackage },
				new NullProgressMonitor(),
				100);
		assertTrue(result.equals(""));

		matches = ModelChecker.checkElements(canvas2.getDiagramModel().getFigureTypes(),
				new Object[] { opackage },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 0);

		assertTrue(true);
	}

	/**
	 * Sends six located types and a leading null as one array to a diagram opened in the editor.
	 * Five results are expected, with kinds TYPE_KIND, TYPE_KIND, OTHER_KIND, OTHER_KIND,
	 * OTHER_KIND in that order.
	 */
	public void testTypeArray() throws Exception {
		logStep(DiagramUtilLabels.text(""));

		// The value returned by logStep is passed as the second argument to openDiagramEditor.
		DiagramCanvas canvas = openDiagramEditor("", 
				logStep(DiagramXmlWriter.decodeString("")));
		
		assertTrue(canvas != null);
		
		IModelType type1 = JavaElementUtil.findType("",
				DiagramUtilLabels.text(""));
		
		assertTrue(type1 != null);

		IModelType type2 = JavaElementUtil.findType("",
				DiagramXmlWriter.decodeString(""));
		
		assertTrue(type2 != null);
		
		IModelType type3 = JavaElementUtil.findType("",
				DiagramUtilLabels.text(""));
		
		assertTrue(type3 != null);
		
		IModelType type4 = JavaElementUtil.findType("",
				DiagramXmlWriter.decodeString(""));
		
		assertTrue(type4 != null);
		
		IModelType type5 = JavaElementUtil.findType("",
				DiagramUtilLabels.text(""));
		
		assertTrue(type5 != null);
		
		IModelType type6 = JavaElementUtil.findType("",
				DiagramXmlWriter.decodeString(""));
		
		assertTrue(type6 != null);

		Object[] array = new Object[] {
				null,
				type1,
				type2,
				type3,
				type4,
				type5,
				type6
		};

		List matches = ModelChecker.checkElements(canvas.getDiagramModel().getFigureTypes(),
				array,
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 5);
		// Results 0 and 2 are compared by identity with type1 and type3, and result 4 by equality
		// with type6; results 1 and 3 are checked only by fully qualified name.
		assertTrue(((ModelResult) matches.get(0)).getElement() == type1);
		assertTrue(((ModelResult) matches.get(0)).getKind() == ModelKind.TYPE_KIND);
		
		assertTrue(((ModelResult) matches.get(1)).getElement().getFullyQualifiedName().equals(DiagramUtilLabels.text("")));
		assertTrue(((ModelResult) matches.get(1)).getKind() == ModelKind.TYPE_KIND);

		assertTrue(((ModelResult) matches.get(2)).getElement() == type3);
		assertTrue(((ModelResult) matches.get(2)).getKind() == ModelKind.OTHER_KIND);

		assertTrue(((ModelResult) matches.get(3)).getElement().getFullyQualifiedName().equals(DiagramXmlWriter.decodeString("")));
		assertTrue(((ModelResult) matches.get(3)).getKind() == ModelKind.OTHER_KIND);

		assertTrue(((ModelResult) matches.get(4)).getElement().equals(type6));
		assertTrue(((ModelResult) matches.get(4)).getKind() == ModelKind.OTHER_KIND);

		assertTrue(true);
	}
	
	/**
	 * Shows the two kinds on known types: with the inputs in this order, Circle comes first as
	 * TYPE_KIND and Shape second as OTHER_KIND.
	 */
	public void testMatchKinds() throws Exception {
		DiagramCanvas canvas = createTempDiagram();
		IModelType circle = JavaElementUtil.findType(SETUP_PROJECT, "shapes.Circle");
		IModelType shape = JavaElementUtil.findType(SETUP_PROJECT, "shapes.Shape");
		List matches = ModelChecker.checkElements(canvas.getDiagramModel().getFigureTypes(),
				new Object[] { circle, shape },
				false,
				new NullProgressMonitor(),
				100);
		assertTrue(matches.size() == 2);
		assertTrue(((ModelResult) matches.get(0)).getElement().equals(circle));
		assertTrue(((ModelResult) matches.get(0)).getKind() == ModelKind.TYPE_KIND);
		assertTrue(((ModelResult) matches.get(1)).getElement().equals(shape));
		assertTrue(((ModelResult) matches.get(1)).getKind() == ModelKind.OTHER_KIND);
	}

	/**
	 * Checks the first member type of a located type on a fresh diagram: a null message and
	 * exactly one match. get(0) needs the list returned by getTypes to be non-empty.
	 */
	public void testFirstType() throws Exception {
		logStep(DiagramUtilLabels.text(""));
		
		IModelType iroot = JavaElementUtil.findType("",
				DiagramXmlWriter.decodeString(""));
		
		IModelType mtype = iroot.getTypes().get(0);
		
		assertTrue(mtype != null);
		
		DiagramCanvas canvas = createTempDiagram();
		
		assertTrue(ModelChecker.checkMessage(canvas.getDiagramModel().getFigureTypes(),
				new Object[] { mtype },
				new NullProgressMonitor(),
				100) == null);

		assertTrue(ModelChecker.checkElements(canvas.getDiagramModel().getFigureTypes(),
				new Object[] { mtype },
				false,
				new NullProgressMonitor(),
				100).size() == 1);
	}
	
	/**
	 * Drawing from a path into a fresh diagram must leave the model with no listeners, the same
	 * result as in testListenerRegistration before the command stack is touched.
	 */
	public void testClearListeners() throws Exception {
		logStep(DiagramUtilLabels.text(""));
		
		DiagramCanvas canvas = createTempDiagram();
		
		drawDiagramFromPath("",
				DiagramXmlWriter.decodeString(""),
				canvas);
		
		assertTrue(canvas.getDiagramModel().getListeners().size() == 0);
	}
}
