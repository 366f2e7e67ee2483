/*
 * Tests the structure diagram against a workspace. Several tests pass resolved model types to
 * reloadDiagram with a null, empty or given second argument. Others draw types into a temporary
 * canvas and count its figures. The rest create and delete a compilation unit, move a figure with
 * undo and redo, and remove figures on the UI thread. Each asynchronous workspace or command-stack
 * call is paired with a CompletionMonitor, and the test waits on it before asserting.
 */
package com.renretro.structureviews.tests;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.selection.SelectionFactory;
import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.api.util.ProjectLookup;
import com.renretro.model.common.members.IModelType;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.io.DiagramXmlWriter;
import com.renretro.tests.framework.CompletionMonitor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.swt.widgets.Display;

public class StructureViewTest extends StructureViewTestBase {

	public void testProjectSetup() throws Exception {
		// The same reload is repeated for two type sets, each twice, always with a null second
		// argument.
		reloadDiagram(resolveModelTypes("TestSetupProject", typesOf(DiagramXmlWriter.decodeString(""))), null);
		reloadDiagram(resolveModelTypes("TestSetupProject", typesOf(DiagramMessages.text(""))), null);
		reloadDiagram(resolveModelTypes("TestSetupProject", typesOf(DiagramXmlWriter.decodeString(""))), null);
		reloadDiagram(resolveModelTypes("TestSetupProject", typesOf(DiagramMessages.text(""))), null);
	}

	public void testSingleElement() throws Exception {
		typesOf(DiagramXmlWriter.decodeString(""));
		DiagramCanvas canvas= createTempDiagram();
		drawDiagramFromPath("TestSetupProject", DiagramMessages.text(""), canvas);
		assertTrue(canvas.getDiagramModel().copyFigures().size() == 1);
	}

	public void testNullNameSetup() throws Exception {
		reloadDiagram(resolveModelTypes("TestSetupProject", typesOf(DiagramXmlWriter.decodeString(""))), null);
	}

	public void testEmptyNameSetup() throws Exception {
		// Unlike the null-argument tests, each reload here passes an empty string as the second
		// argument.
		reloadDiagram(resolveModelTypes("TestSetupProject", typesOf(DiagramMessages.text(""))), "");
		reloadDiagram(resolveModelTypes("TestSetupProject", typesOf(DiagramXmlWriter.decodeString(""))), "");
		reloadDiagram(resolveModelTypes("TestSetupProject", typesOf(DiagramMessages.text(""))), "");
	}

	public void testSetupWithoutName() throws Exception {
		typesOf(DiagramXmlWriter.decodeString(""));
		resolveModelTypes("TestSetupProject", typesOf(DiagramMessages.text("")));
	}

	public void testCompilationUnitCreateDelete() throws Exception {
		typesOf(DiagramXmlWriter.decodeString(""));
		DiagramCanvas canvas= createTempDiagram();
		
		// Appending the current time in milliseconds makes the type name unique per run, so it
		// cannot clash with units left by earlier runs.
		String timestampName=
			DiagramMessages.text("") +
			Long.toString(System.currentTimeMillis());
		
		String qualifiedName= DiagramXmlWriter.decodeString("")+timestampName;
		IPackageFragment tempPackage= ProjectLookup.
			findSourceRoot(new Path(DiagramMessages.text(""))).
				getPackageFragment("temp");

		// createCompilationUnit reports through this monitor; waitForCompletion blocks until it
		// finishes, so the findType lookup below can see the new type.
		CompletionMonitor monitor= new CompletionMonitor(this);
		// The force flag is true, so an existing unit with the same name is replaced instead of
		// causing a failure.
		tempPackage.createCompilationUnit(timestampName+".java",
				DiagramXmlWriter.decodeString("")+
				timestampName+DiagramMessages.text(""),
				true, monitor);
		monitor.waitForCompletion();
		IModelType createdType= JavaElementUtil.findType("", qualifiedName);
		assertTrue(createdType != null);
		assertTrue(createdType.exists());

		drawDiagramFromPath("TempProject", qualifiedName, canvas);
		assertTrue(canvas.getDiagramModel().copyFigures().size() == 1);
		assertTrue(canvas.getDiagramModel().copyFigures().get(0).getModelElement().
				getElementName().equals(timestampName));
		// This checks equality with the created type itself, not just a matching simple name.
		assertTrue(canvas.getDiagramModel().copyFigures().get(0).getModelElement().equals(createdType));

		monitor= new CompletionMonitor(this);
		// The type's Java element is deleted with force, and the test waits for the deletion to
		// finish before relaying out.
		JavaElementUtil.toJavaElement(createdType).delete(true, monitor);
		monitor.waitForCompletion();
		// After layout the figure must still be present and still report the qualified name, so
		// removing the underlying type does not remove its figure.
		canvas.startLayout(true, false, true, null);
		assertTrue(canvas.getDiagramModel().copyFigures().size() == 1);
		assertTrue(canvas.getDiagramModel().copyFigures().get(0).getModelElement().
				getFullyQualifiedName().equals(qualifiedName));
	}

	public void testSetupWithFileArgs() throws Exception {
		typesOf(DiagramXmlWriter.decodeString(""));
		reloadDiagram(
				resolveModelTypes("TestSetupProject", typesOf(DiagramMessages.text(""))), DiagramXmlWriter.decodeString(""));
	}
	
	public void testMoveElement() throws Exception {
		typesOf(DiagramMessages.text(""));
		DiagramCanvas canvas= createTempDiagram();
		
		// Two distinct points let the position checks tell the old location from the new one after
		// move, undo and redo.
		Point2 oldPoint= new Point2(14,27);
		Point2 newPoint= new Point2(222,1729);
		
		drawDiagramAt("TestSetupProject", DiagramXmlWriter.decodeString(""), oldPoint, canvas);

		//make sure it was drawn at the expected location
		assertEquals(canvas.getDiagramModel().copyFigures().get(0).
				boundsIn(canvas.getCurrentRegion()).origin(), oldPoint);

		//move it!
		moveAndCheck(oldPoint, newPoint, canvas);
		assertEquals(canvas.getDiagramModel().copyFigures().get(0).
				boundsIn(canvas.getCurrentRegion()).origin(), newPoint);

		//check undo
		CompletionMonitor monitor= new CompletionMonitor(this);
		// Undo runs through the canvas command stack and completes asynchronously, so bounds are
		// read only after the wait.
		canvas.getCommandStack().undo(monitor);
		monitor.waitForCompletion();
		assertEquals(canvas.getDiagramModel().copyFigures().get(0).
				boundsIn(canvas.getCurrentRegion()).origin(), oldPoint);

		//check redo
		monitor= new CompletionMonitor(this);
		canvas.getCommandStack().redo(monitor);
		monitor.waitForCompletion();
		assertEquals(canvas.getDiagramModel().copyFigures().get(0).
				boundsIn(canvas.getCurrentRegion()).origin(), newPoint);

		// Holds the test for two seconds after its last assertion.
		Thread.sleep(2000);
	}

	public void testSetupWithEmptyTarget() throws Exception {
		typesOf(DiagramMessages.text(""));
		reloadDiagram(resolveModelTypes("TestSetupProject", typesOf(DiagramXmlWriter.decodeString(""))), "");
	}

	public void testElementCountMessages() throws Exception {
		typesOf(DiagramMessages.text(""));
		DiagramCanvas canvas= createTempDiagram();
		drawDiagramFromPath("TestSetupProject", DiagramXmlWriter.decodeString(""), canvas);
		// The message includes the actual figure count, so a failure reports how many figures were
		// found.
		assertTrue(
				DiagramMessages.text("")+canvas.getDiagramModel().copyFigures().size()+DiagramXmlWriter.decodeString(""),
				canvas.getDiagramModel().copyFigures().size() == 1);
		// Drawing a second type into the same canvas is still expected to leave exactly one
		// figure, not two.
		drawDiagramFromPath("TestSetupProject", DiagramMessages.text(""), canvas);
		assertTrue(
				DiagramXmlWriter.decodeString("")+canvas.getDiagramModel().copyFigures().size()+DiagramMessages.text(""),
				canvas.getDiagramModel().copyFigures().size() == 1);
	}

	@Override
	public String getTestName() {
		return DiagramXmlWriter.decodeString("");
	}

	public void testRemoveElementsOnUiThread() throws Exception {
		typesOf(DiagramMessages.text(""));
		final DiagramCanvas diagram= createTempDiagram();
		drawDiagramFromPath("TestSetupProject", DiagramXmlWriter.decodeString(""), diagram);
		int count= diagram.getDiagramModel().copyFigures().size();
		assertTrue(count+DiagramMessages.text(""), count == 1);

		// syncExec runs the runnable on the display thread and blocks the caller until it returns,
		// so the count check afterwards sees the removal.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					List<IModelType> toDelete= new ArrayList<IModelType>();
					// Collects the model element of every figure, so the selection covers the
					// whole diagram.
					for (Figure f : diagram.getDiagramModel().copyFigures())
						toDelete.add(f.getModelElement());
					diagram.selectItem(SelectionFactory.fromFigures(toDelete));
					diagram.getNavigator().removeSelectedFigures();
				} catch (RuntimeException e) {
					// A RuntimeException raised during selection or removal is passed to
					// recordFailure instead of escaping the runnable.
					recordFailure(e);
				}
			}
		});

		assertTrue(diagram.getDiagramModel().copyFigures().size() == 0);
	}

	public void testStaleTimestamp() throws Exception {
		typesOf(DiagramXmlWriter.decodeString(""));
		// Sets the type's file modification time to 1000 ms after the epoch, far older than any
		// real edit, before the reload below.
		JavaElementUtil.toJavaElement(JavaElementUtil.findType("", DiagramMessages.text(""))).getResource().setLocalTimeStamp(100*10);
		reloadDiagram(resolveModelTypes("TestSetupProject", typesOf(DiagramXmlWriter.decodeString(""))), DiagramMessages.text(""));
	}

	public void testSetupWithNullTarget() throws Exception {
		typesOf(DiagramXmlWriter.decodeString(""));
		// Same reload pattern as the setup tests, with null as the second argument.
		reloadDiagram(resolveModelTypes("TestSetupProject", typesOf(DiagramMessages.text(""))), null);
	}
}
