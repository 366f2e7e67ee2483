/*
 * Checks filter scripts on a diagram editor. It sets a script the way the filter dialog does,
 * checks which field rows get laid out, saves the script into the diagram file and reads it back
 * on reopening. It also checks that wrong scripts are rejected through the dialog and directly,
 * and reaches the new-diagram wizard's private filterByDisplayStyle by reflection. setScript runs
 * setFilterScript on the display thread and then waits with DiagramFileTest.waitUpToDate, so every
 * check sees the layout after the script.
 */
package com.renretro.structureviews.tests;

import com.renretro.core.util.XmlElement;
import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.filters.api.ui.FilterDialog;
import com.renretro.filters.common.text.IParsingTrace;
import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.common.members.IModelType;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.io.DiagramXmlWriter;
import com.renretro.structureviews.io.StructureViewLoadJob;
import com.renretro.structureviews.ui.actions.FilterDiagramAction;
import com.renretro.structureviews.ui.wizard.NewDiagramWizard;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Display;

/**
 * Filter scripts set on a diagram editor (as the filter dialog does), saved and loaded with the
 * diagram, and the display style filter of the new-diagram wizard.
 */
public class FilterScriptTest extends StructureViewTestBase {

	private static final String P = "TestSetupProject";

	private DiagramCanvas circleAndSquare() throws Exception {
		// A fresh temporary diagram of Circle and Square, waited until up to date.
		DiagramCanvas canvas = createTempDiagram();
		drawDiagram(P, new String[] { "shapes.Circle", "shapes.Square" }, canvas);
		DiagramFileTest.waitUpToDate(canvas);
		return canvas;
	}

	private static IParsingTrace setScript(final DiagramCanvas canvas, final String script) throws Exception {
		final IParsingTrace[] trace = new IParsingTrace[1];
		// The one-element array carries the parsing trace out of the syncExec lambda.
		Display.getDefault().syncExec(() -> trace[0] = canvas.getEditor().setFilterScript(script));
		DiagramFileTest.waitUpToDate(canvas);
		return trace[0];
	}

	/** @return whether the first field row of the type's figure is laid out */
	private static boolean fieldShown(DiagramCanvas canvas, String type) {
		Figure f = canvas.getDiagramModel().findFigure(JavaElementUtil.findType(P, type));
		// A hidden row has no bounds in the current region, so non-null bounds mean shown. get(0)
		// needs the type to have at least one field.
		return f.getFieldRows().get(0).boundsIn(canvas.getCurrentRegion()) != null;
	}

	public void testHideFieldsOfOneType() throws Exception {
		DiagramCanvas canvas = circleAndSquare();
		// Saving first means the later isDirty can come only from setting the script.
		saveModelOnUi(canvas.getEditor());
		assertTrue(fieldShown(canvas, "shapes.Circle"));
		String script = "hide fields Circle";
		IParsingTrace trace = setScript(canvas, script);
		assertFalse(trace.hasErrors());
		// haveBindingsChanged reports that the script changed what is shown. Setting the same
		// rules again reports false, as the end of testWrongScript checks.
		assertTrue(trace.haveBindingsChanged());
		assertFalse(fieldShown(canvas, "shapes.Circle"));
		assertTrue(fieldShown(canvas, "shapes.Square"));
		assertTrue(canvas.getEditor().isDirty());
		saveModelOnUi(canvas.getEditor());
		// Reads the saved file's root element and its child under filterScriptKey. The text is
		// trimmed before it is compared.
		XmlElement saved = StructureViewLoadJob.readRootElement(canvas.getFile()).getChild(DiagramXmlWriter.filterScriptKey);
		assertEquals(script, saved.getText().trim());
		closeDiagramEditor(canvas);
		// The diagram is reopened from its project-relative path, and both the script and its
		// effect on Circle must survive.
		DiagramCanvas loaded = openDiagramEditor("TempProject", canvas.getFile().getProjectRelativePath().toString());
		assertEquals(script, loaded.getEditor().getFilterScript().trim());
		assertFalse(fieldShown(loaded, "shapes.Circle"));
	}

	public void testWrongScript() throws Exception {
		final DiagramCanvas canvas = circleAndSquare();
		// the filter action's dialog, on a diagram without a script: OK with a wrong script keeps
		// the dialog open and the diagram as it was, then OK with a right one applies it
		final int[] unchanged = new int[1];
		// The callback counts the times Circle's field is still shown and the editor has no
		// script. The expected count of 2 means that neither the empty text nor the misspelt one
		// changed the diagram.
		DiagramFileTest.answer(FilterDialog.class, () -> {
			if (fieldShown(canvas, "shapes.Circle") && "".equals(canvas.getEditor().getFilterScript())) {
				unchanged[0]++;
			}
		}, () -> new FilterDiagramAction(canvas).run(), "", "hid fields", "hide fields Circle");
		assertEquals(2, unchanged[0]);
		DiagramFileTest.waitUpToDate(canvas);
		assertFalse(fieldShown(canvas, "shapes.Circle"));
		// Each wrong line follows a valid "show fields", and the whole script must be rejected.
		// Errors are reported, no bindings change, and the earlier script and its hiding stay in
		// place.
		for (String wrong : new String[] { "hid fields", "hide", "hide colours", "hide fields Circle Square" }) {
			IParsingTrace trace = setScript(canvas, "show fields\n" + wrong);
			assertTrue(wrong, trace.hasErrors());
			assertFalse(trace.haveBindingsChanged());
			assertEquals("hide fields Circle", canvas.getEditor().getFilterScript());
			assertFalse(fieldShown(canvas, "shapes.Circle"));
		}
		// the same rules again change nothing
		assertFalse(setScript(canvas, "hide  fields Circle # again").haveBindingsChanged());
	}

	@SuppressWarnings("unchecked")
	public void testDisplayStyleFilter() throws Exception {
		// filterByDisplayStyle is private and static, since it is invoked with a null receiver,
		// and takes a Set, so it is reached through reflection with setAccessible.
		Method filter = NewDiagramWizard.class.getDeclaredMethod("filterByDisplayStyle", Set.class);
		filter.setAccessible(true);
		IModelType circle = JavaElementUtil.findType(P, "shapes.Circle");
		IModelType shape = JavaElementUtil.findType(P, "shapes.Shape");
		// java.lang.String is found through the project and given to the filter alongside two
		// shapes types, so the result shows which ones the default style keeps.
		IModelType string = JavaElementUtil.findType(P, "java.lang.String");
		Set<IModelType> kept = (Set<IModelType>) filter.invoke(null,
				new HashSet<IModelType>(Arrays.asList(circle, shape, string)));
		// the default style leaves out library types
		assertEquals(new HashSet<IModelType>(Arrays.asList(circle, shape)), kept);
	}
}
