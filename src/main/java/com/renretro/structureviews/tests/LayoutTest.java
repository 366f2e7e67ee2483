/*
 * Runs layout actions as the editor contributes them and checks the result. Aligning must place
 * supertypes above their subtypes without overlaps, route each line from box edge to box edge
 * without crossing other boxes, and be undoable. Horizontal and vertical align must give a shared
 * coordinate, and added types must land near the given point. run fetches an action as a global
 * handler or from a private field of DiagramEditorContributor, runs it on the display thread, then
 * waits, settles and repaints before the checks read the boxes.
 */
package com.renretro.structureviews.tests;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Rect;
import com.renretro.figures.common.lines.Line;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.ui.DiagramEditorContributor;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.ActionFactory;

/**
 * The layout jobs as the editor's actions run them: relayout (the hierarchy, undoable), align, placing added types
 * and routing the lines.
 */
public class LayoutTest extends StructureViewTestBase {

	/** Runs an action of the editor's contributor, or its global action handler, and waits for the jobs. */
	private void run(DiagramCanvas canvas, String field, ActionFactory global) throws Exception {
		// The one-element array lets the lambda store the action it fetched.
		IAction[] action = new IAction[1];
		Display.getDefault().syncExec(() -> {
			try {
				if (global != null) {
					action[0] = canvas.getEditor().getEditorSite().getActionBars().getGlobalActionHandler(global.getId());
				} else {
					// The contributor's actions are private fields named by field, so they are
					// read through reflection with setAccessible.
					Field f = DiagramEditorContributor.class.getDeclaredField(field);
					f.setAccessible(true);
					action[0] = (IAction) f.get(canvas.getEditor().getEditorSite().getActionBarContributor());
				}
				action[0].run();
			} catch (ReflectiveOperationException e) {
				// The Runnable given to syncExec cannot throw checked exceptions, so a reflection
				// failure is passed to recordFailure instead.
				recordFailure(e);
			}
		});
		Thread.sleep(500);
		settle(canvas);
		Display.getDefault().syncExec(() -> {
			// redraw and update paint the canvas on the display thread with the new layout before
			// the checks.
			canvas.redraw();
			canvas.update();
		});
	}

	private static Rect box(DiagramCanvas canvas, String name) {
		return FigureTest.figure(canvas, name).getBoundsIn(canvas.getCurrentRegion());
	}

	static Map<String, Point2> origins(DiagramCanvas canvas) {
		// The TreeMap is keyed by type name, so two calls give maps that compare with equals
		// regardless of box order.
		Map<String, Point2> out = new TreeMap<String, Point2>();
		for (Figure f : canvas.getBoxes()) {
			out.put(f.getModelType().getElementName(), f.getBoundsIn(canvas.getCurrentRegion()).getOrigin());
		}
		return out;
	}

	private static void assertNoOverlaps(DiagramCanvas canvas) {
		List<Figure> boxes = canvas.getBoxes();
		for (int i = 0; i < boxes.size(); i++) {
			// Each pair of boxes is checked once, since j starts after i.
			for (int j = i + 1; j < boxes.size(); j++) {
				assertFalse(boxes.get(i) + " " + boxes.get(j), boxes.get(i).getBoundsIn(canvas.getCurrentRegion())
						.intersects(boxes.get(j).getBoundsIn(canvas.getCurrentRegion())));
			}
		}
	}

	private static boolean onEdge(Point2 p, Rect r) {
		// A point is on the edge when it lies within half a unit of the border. For a box from 0
		// to 100, x 100.3 is on the edge and x 99 is not.
		return r.expand(0.5).contains(p) && !r.expand(-0.5).contains(p);
	}

	public void testRelayoutShowsHierarchyRoutesLinesAndUndoes() throws Exception {
		DiagramCanvas canvas = shapes("Shape", "AbstractShape", "Circle", "Square", "Drawing");
		Map<String, Point2> before = origins(canvas);
		run(canvas, "alignHorizontalAction", null);
		assertNoOverlaps(canvas);
		String[][] supers = { { "Shape", "AbstractShape" }, { "AbstractShape", "Circle" }, { "AbstractShape", "Square" } };
		for (String[] s : supers) {
			// "Above" means the supertype's bottom is strictly less than the subtype's top.
			assertTrue(s[0] + " above " + s[1], box(canvas, s[0]).getMaxY() < box(canvas, s[1]).getMinY());
		}
		assertEquals(box(canvas, "Circle").getY(), box(canvas, "Square").getY());

		DrawingState state = canvas.getCurrentRegion();
		for (Line line : canvas.collectLines()) {
			// The drawing state holds each line's route as an array of points keyed by the line.
			// Its first and last points must lie on the edges of the source and target boxes.
			Point2[] route = (Point2[]) state.get(line);
			Rect from = line.getSource().getBoundsIn(state);
			Rect to = line.getTarget().getBoundsIn(state);
			assertTrue(line.toString(), onEdge(route[0], from) && onEdge(route[route.length - 1], to));
			for (Figure f : canvas.getBoxes()) {
				Rect r = f.getBoundsIn(state);
				// The boxes holding the line's two ends are skipped. Each segment becomes its
				// bounding Rect, which has zero width or height for a straight segment, and it
				// must not intersect any other box.
				for (int i = 0; i + 1 < route.length && f != line.getSource().getTopFigure()
						&& f != line.getTarget().getTopFigure(); i++) {
					Rect segment = new Rect(Math.min(route[i].getX(), route[i + 1].getX()), Math.min(route[i].getY(),
							route[i + 1].getY()), Math.abs(route[i].getX() - route[i + 1].getX()),
							Math.abs(route[i].getY() - route[i + 1].getY()));
					assertFalse(line + " crosses " + f, segment.intersects(r));
				}
			}
		}

		// The layout must have moved something; otherwise the undo check would prove nothing.
		assertFalse(before.equals(origins(canvas)));
		run(canvas, null, ActionFactory.UNDO);
		assertEquals(before, origins(canvas));
	}

	public void testAlignPutsBoxesOnOneLine() throws Exception {
		DiagramCanvas canvas = shapes("Circle", "Square", "Drawing");
		run(canvas, "alignHorizontalAction", null);
		assertNoOverlaps(canvas);
		assertEquals(box(canvas, "Circle").getY(), box(canvas, "Drawing").getY());
		assertEquals(box(canvas, "Square").getY(), box(canvas, "Drawing").getY());
		run(canvas, "alignVerticalAction", null);
		assertNoOverlaps(canvas);
		assertEquals(box(canvas, "Circle").getX(), box(canvas, "Drawing").getX());
		assertEquals(box(canvas, "Square").getX(), box(canvas, "Drawing").getX());
	}

	public void testAddedTypesArePlacedNearThePointWithoutOverlaps() throws Exception {
		DiagramCanvas canvas = shapes("Shape", "AbstractShape");
		Point2 at = box(canvas, "Shape").getCenter();
		// The added types are drawn at Shape's centre, so Circle's origin must end up within 400
		// of it, with four boxes and no overlaps.
		drawDiagram(SETUP_PROJECT, new String[] { "shapes.Circle", "shapes.Square" }, at, canvas);
		Thread.sleep(500);
		settle(canvas);
		assertEquals(4, canvas.getBoxes().size());
		assertNoOverlaps(canvas);
		assertTrue(box(canvas, "Circle").getOrigin().distanceTo(at) < 400);
	}
}
