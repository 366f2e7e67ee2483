/*
 * Checks the figures of a diagram built from the shapes types. It covers the field and method rows
 * of each box, the lines between the boxes, hit testing of boxes and rows, Next and Previous
 * selection cycling, removing a type and undoing it, and the figure's context menu. The static
 * helpers figure, relations and action are also used by other test classes. Some results appear
 * later than the rest, so several tests poll up to 50 times, 200 ms apart, before asserting.
 */
package com.renretro.structureviews.tests;

import com.renretro.figures.common.boxes.ElementFigure;
import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.lines.Line;
import com.renretro.figures.common.selection.SelectionFactory;
import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.structureviews.contextmenu.DiagramContextMenu;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.ui.actions.NextFigureAction;
import com.renretro.structureviews.ui.actions.PreviousFigureAction;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.actions.ActionFactory;

/**
 * The figures of a diagram of the shapes types: boxes, rows, lines, hit testing, cycling the
 * selection, removing a type and undoing it.
 */
public class FigureTest extends StructureViewTestBase {

	/** @return the figure of the named type, or null. */
	static Figure figure(DiagramCanvas canvas, String name) {
		// Scans a copy of the figures and returns the first whose type has this simple name, so
		// with two types of the same name the first in the copy wins.
		for (Figure f : canvas.getDiagramModel().copyFigures()) {
			if (f.getModelType().getElementName().equals(name)) {
				return f;
			}
		}
		return null;
	}

	/** @return the lines of the diagram as "Source KIND Target", sorted. */
	static String relations(DiagramCanvas canvas) {
		// The TreeSet sorts the entries and drops duplicates, so two lines of the same kind
		// between the same types appear once, and toString gives a stable bracketed list.
		Set<String> out = new TreeSet<String>();
		for (Line l : canvas.collectLines()) {
			out.add(l.getSource().getFigure().getModelType().getElementName() + " " + l.getKind() + " "
					+ l.getTarget().getFigure().getModelType().getElementName());
		}
		return out.toString();
	}

	public void testBoxesRowsAndLines() throws Exception {
		DiagramCanvas canvas = shapes("Shape", "AbstractShape", "Circle", "Square", "Drawing");
		assertEquals(5, canvas.getDiagramModel().count());
		Figure abstractShape = figure(canvas, "AbstractShape");
		assertEquals(1, abstractShape.getFieldRows().size());
		assertEquals(1, abstractShape.getMethodRows().size());
		assertEquals(1, figure(canvas, "Drawing").getFieldRows().size());
		assertEquals(0, figure(canvas, "Shape").getFieldRows().size());
		// Only the CALL line, the last entry, is awaited in the loop below; the others are
		// asserted right after it without their own wait.
		String[] expected = { "AbstractShape IMPLEMENTATION Shape", "Circle INHERITANCE AbstractShape",
				"Square INHERITANCE AbstractShape", "Drawing ASSOCIATION Shape", "Drawing CALL Shape" };
		for (int i = 0; i < 50 && !relations(canvas).contains(expected[4]); i++) {
			Thread.sleep(200);
		}
		for (String relation : expected) {
			// The failure message is the whole relation list, so a missing line shows what was
			// drawn instead.
			assertTrue(relations(canvas), relations(canvas).contains(relation));
		}
	}

	/** A Java model change forgets the callers; the call line comes back once they are searched again. */
	public void testCallLineAfterJavaModelChange() throws Exception {
		DiagramCanvas canvas = shapes("Shape", "Drawing");
		for (int i = 0; i < 50 && !relations(canvas).contains("Drawing CALL Shape"); i++) {
			Thread.sleep(200);
		}
		// Turning Drawing's compilation unit into a working copy and discarding it changes the
		// Java model. The loop then waits for the call line to return.
		ICompilationUnit unit = JavaElementUtil.toJavaElement(JavaElementUtil.findType(SETUP_PROJECT, "shapes.Drawing"))
				.getCompilationUnit();
		unit.becomeWorkingCopy(null);
		unit.discardWorkingCopy();
		for (int i = 0; i < 50 && !relations(canvas).contains("Drawing CALL Shape"); i++) {
			Thread.sleep(200);
		}
		assertTrue(relations(canvas), relations(canvas).contains("Drawing CALL Shape"));
	}

	public void testHitTesting() throws Exception {
		DiagramCanvas canvas = shapes("AbstractShape", "Drawing");
		DrawingState state = canvas.getCurrentRegion();
		Figure figure = figure(canvas, "AbstractShape");
		Region box = figure.getBoundsIn(state);
		// A point 3,3 inside the box's corner must find the figure both through the model and
		// through the figure's own hitTest.
		assertSame(figure, canvas.getDiagramModel().findBoxAt(box.getOrigin().offset(3, 3), state));
		assertSame(figure, figure.hitTest(box.getOrigin().offset(3, 3), state));
		ElementFigure row = figure.getMethodRows().get(0);
		Region r = row.getBoundsIn(state);
		assertTrue(box.contains(r));
		// A point 2 in from the row's left edge at mid-height returns the row, not the whole box,
		// so a row inside a box is hit before its box.
		assertSame(row, figure.hitTest(r.getOrigin().offset(2, r.getHeight() / 2), state));
		// Points 5 above and left of the box, and 1 past its bottom-right corner, must hit
		// nothing.
		assertNull(canvas.getDiagramModel().findBoxAt(box.getOrigin().offset(-5, -5), state));
		assertNull(figure.hitTest(box.getBottomRight().offset(1, 1), state));
	}

	public void testNextAndPreviousWrapAround() throws Exception {
		final DiagramCanvas canvas = shapes("Shape", "Circle", "Square");
		onUi(() -> {
			// sortedFigures gives the cycling order. Selecting the last of three and pressing Next
			// wraps to the first. Previous wraps back to the last, and a second Previous moves to
			// the middle one, leaving a single selection.
			List<Figure> order = canvas.getDiagramModel().sortedFigures();
			NextFigureAction next = new NextFigureAction();
			PreviousFigureAction previous = new PreviousFigureAction();
			canvas.selectItem(SelectionFactory.forFigure(order.get(2)));
			next.run();
			assertTrue(canvas.getSelection().contains(order.get(0).getModelType()));
			previous.run();
			assertTrue(canvas.getSelection().contains(order.get(2).getModelType()));
			previous.run();
			assertTrue(canvas.getSelection().contains(order.get(1).getModelType()));
			assertEquals(1, canvas.getSelection().size());
		});
	}

	public void testRemoveAndUndo() throws Exception {
		final DiagramCanvas canvas = shapes("Shape", "Circle");
		final Figure circle = figure(canvas, "Circle");
		// The origin is taken before removal so the undo can be checked to restore the same
		// position.
		final Point2 at = circle.getBoundsIn(canvas.getCurrentRegion()).getOrigin();
		onUi(() -> {
			canvas.selectItem(SelectionFactory.forFigure(circle));
			// DELETE acts on the current selection, which is Circle alone.
			action(canvas, ActionFactory.DELETE).run();
		});
		settle(canvas);
		assertEquals(1, canvas.getDiagramModel().count());
		assertNull(figure(canvas, "Circle"));
		onUi(() -> action(canvas, ActionFactory.UNDO).run());
		// The undo brings Circle back asynchronously, so the test polls for it and settles before
		// counting.
		for (int i = 0; i < 50 && figure(canvas, "Circle") == null; i++) {
			Thread.sleep(200);
		}
		settle(canvas);
		assertEquals(2, canvas.getDiagramModel().count());
		assertEquals(at, figure(canvas, "Circle").getBoundsIn(canvas.getCurrentRegion()).getOrigin());
	}

	/** The figure's menu removes the figure it was opened on, not the selected ones. */
	public void testContextMenuRemovesItsFigure() throws Exception {
		final DiagramCanvas canvas = shapes("Shape", "Circle");
		onUi(() -> {
			// Shape is selected but the menu is filled for Circle; running its third item must
			// remove Circle and leave Shape.
			canvas.selectItem(SelectionFactory.forFigure(figure(canvas, "Shape")));
			MenuManager menu = new MenuManager();
			new DiagramContextMenu(menu, canvas, Point2.ORIGIN).fillContextMenu(figure(canvas, "Circle"));
			((ActionContributionItem) menu.getItems()[2]).getAction().run();
		});
		settle(canvas);
		assertNull(figure(canvas, "Circle"));
		assertNotNull(figure(canvas, "Shape"));
	}

	/** @return the editor contributor's action for a global action id. */
	static IAction action(DiagramCanvas canvas, ActionFactory id) {
		// Looks up the handler registered in the editor site's action bars under the ActionFactory
		// id; JFace returns null when none is registered.
		return canvas.getEditor().getEditorSite().getActionBars().getGlobalActionHandler(id.getId());
	}
}
