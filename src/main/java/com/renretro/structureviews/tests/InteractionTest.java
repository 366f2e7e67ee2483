/*
 * Drives the diagram's input handler, getNavigator, with synthetic mouse and key input. It checks
 * that dragging moves a box and undo puts it back, that clicks select a box or a row, that an
 * empty click clears the selection, that toggle clicks add and remove, how the menu handles a type
 * with no figure, adding supertypes through the menu, and find by typing. Points are given in
 * diagram coordinates and converted to device coordinates with the viewport before they reach the
 * handler. Dialogs opened along the way are closed by pressOk, posted with asyncExec so it runs on
 * the display thread after they open.
 */
package com.renretro.structureviews.tests;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.controller.ContextMenuRequest;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.drawing.util.Viewport;
import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.common.members.IModelType;
import com.renretro.structureviews.contextmenu.DiagramContextMenu;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.ui.dialogs.TransferDialog;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Mouse and key interaction through the diagram's input handler: drag to move and undo, click to
 * select and deselect, the context menu's add of supertypes, and find.
 */
public class InteractionTest extends StructureViewTestBase {

	private static Point2 origin(DiagramCanvas canvas, String name) {
		// The top-left corner of the named type's box in the current region.
		return FigureTest.figure(canvas, name).getBoundsIn(canvas.getCurrentRegion()).getOrigin();
	}

	private static void click(DiagramCanvas canvas, Point2 diagramPoint) {
		// The handler takes device points. Mouse down and up at the same point with no modifier
		// flags make a plain click, not a drag.
		Point2 p = canvas.getViewport().toDevice(diagramPoint);
		canvas.getNavigator().beginMouseDown(p, false, false, false);
		canvas.getNavigator().mouseUp(p, false);
	}

	public void testDragMovesAndUndoPutsBack() throws Exception {
		DiagramCanvas canvas = shapes("Circle");
		Point2 start = origin(canvas, "Circle");
		// Dragging from 10,5 to 90,65 inside the box moves it by 80,60, and the box origin must
		// move by the same amount.
		moveAndCheck(start.offset(10, 5), start.offset(90, 65), canvas);
		assertEquals(start.offset(80, 60), origin(canvas, "Circle"));
		onUi(() -> FigureTest.action(canvas, ActionFactory.UNDO).run());
		// The undo lands asynchronously, so the test polls for up to about ten seconds until
		// Circle is back at its start.
		for (int i = 0; i < 50 && !start.equals(origin(canvas, "Circle")); i++) {
			Thread.sleep(200);
		}
		assertEquals(start, origin(canvas, "Circle"));
	}

	public void testClickSelectsAndEmptyClickDeselects() throws Exception {
		DiagramCanvas canvas = shapes("Circle", "Square");
		Figure circle = FigureTest.figure(canvas, "Circle");
		Region row = circle.getMethodRows().get(0).getBoundsIn(canvas.getCurrentRegion());
		onUi(() -> {
			// A click 5,3 inside the corner selects the box. A click on the first method row
			// selects that member. A click 40,40 past the bottom-right of the whole region hits
			// nothing and clears the selection.
			click(canvas, origin(canvas, "Circle").offset(5, 3));
			assertTrue(canvas.getSelection().isSingle());
			assertTrue(canvas.getSelection().contains(circle.getModelType()));
			click(canvas, row.getOrigin().offset(2, row.getHeight() / 2));
			assertEquals(circle.getMethodRows().get(0).getModelMember(), canvas.getSelection().getElement());
			click(canvas, canvas.getCurrentRegion().getRegion().getBottomRight().offset(40, 40));
			assertTrue(canvas.getSelection().isEmpty());
		});
	}

	public void testToggleClickDeselectsSelectedFigure() throws Exception {
		DiagramCanvas canvas = shapes("Circle", "Square");
		onUi(() -> {
			click(canvas, origin(canvas, "Circle").offset(5, 3));
			toggleClick(canvas, origin(canvas, "Square").offset(5, 3));
			assertEquals(2, canvas.getSelection().size());
			toggleClick(canvas, origin(canvas, "Circle").offset(5, 3));
			assertEquals(1, canvas.getSelection().size());
			assertTrue(canvas.getSelection().contains(FigureTest.figure(canvas, "Square").getModelType()));
		});
	}

	/**
	 * Like click, but with the first down flag and the up flag set. That makes a toggle click,
	 * which adds Square to the selection and then removes Circle.
	 */
	private static void toggleClick(DiagramCanvas canvas, Point2 diagramPoint) {
		Point2 p = canvas.getViewport().toDevice(diagramPoint);
		canvas.getNavigator().beginMouseDown(p, true, false, false);
		canvas.getNavigator().mouseUp(p, true);
	}

	/** The outline's menu on a type that has no figure: what needs the figure is disabled, the rest runs. */
	public void testContextMenuOfTypeWithoutFigure() throws Exception {
		DiagramCanvas canvas = shapes("Circle");
		IModelType square = JavaElementUtil.findType(SETUP_PROJECT, "shapes.Square");
		onUi(() -> {
			MenuManager menu = new MenuManager();
			new DiagramContextMenu(menu, canvas, Point2.ORIGIN).fillContextMenu(square);
			// The second menu item is a submenu, and only its enabled actions are run. The third
			// item must be disabled, since Square has no figure.
			for (IContributionItem item : ((MenuManager) menu.getItems()[1]).getItems()) {
				IAction a = ((ActionContributionItem) item).getAction();
				if (a.isEnabled()) {
					a.run();
				}
			}
			assertFalse(((ActionContributionItem) menu.getItems()[2]).getAction().isEnabled());
		});
	}

	public void testContextMenuAddsSupertypes() throws Exception {
		DiagramCanvas canvas = shapes("Circle");
		onUi(() -> {
			MenuManager menu = new MenuManager();
			Viewport v = canvas.getViewport();
			Point2 p = v.toDevice(origin(canvas, "Circle").offset(5, 3));
			// The ContextMenuRequest at Circle's device point fills the menu. The first action of
			// the first submenu is run to add the supertypes.
			canvas.execute(new ContextMenuRequest(p, v, new DiagramContextMenu(menu, canvas, v.toModel(p)),
					canvas.getCurrentRegion()));
			MenuManager find = (MenuManager) menu.getItems()[0];
			((ActionContributionItem) find.getItems()[0]).getAction().run();
		});
		// Adding may open dialogs, so pressOk is posted every 200 ms, up to 100 times, until a
		// second figure appears. It is posted once more after settle to close anything left.
		for (int i = 0; i < 100 && canvas.getDiagramModel().count() < 2; i++) {
			Display.getDefault().asyncExec(InteractionTest::pressOk);
			Thread.sleep(200);
		}
		settle(canvas);
		Display.getDefault().asyncExec(InteractionTest::pressOk);
		assertNotNull(FigureTest.figure(canvas, "AbstractShape"));
		assertEquals(2, canvas.getDiagramModel().count());
	}

	public void testFindSelectsMatchesUntilEscape() throws Exception {
		DiagramCanvas canvas = shapes("Circle");
		Figure circle = FigureTest.figure(canvas, "Circle");
		// FIND is posted rather than run, so pressOk, posted after it, can answer any dialog it
		// opens. Typing 'a' then selects Circle's first field row, the right arrow moves to its
		// first method row, and ESC clears the search text.
		Display.getDefault().asyncExec(() -> FigureTest.action(canvas, ActionFactory.FIND).run());
		Display.getDefault().asyncExec(InteractionTest::pressOk);
		onUi(() -> {
			key(canvas, 'a', 0);
			assertEquals("a", canvas.getNavigator().getSearchText());
			assertEquals(circle.getFieldRows().get(0).getModelMember(), canvas.getSelection().getElement());
			key(canvas, (char) 0, SWT.ARROW_RIGHT);
			assertEquals(circle.getMethodRows().get(0).getModelMember(), canvas.getSelection().getElement());
			key(canvas, SWT.ESC, 0);
			assertNull(canvas.getNavigator().getSearchText());
		});
	}

	/**
	 * The KeyDown event goes straight to the canvas's listeners. character carries typed text and
	 * keyCode carries keys such as the arrows.
	 */
	private static void key(DiagramCanvas canvas, char character, int keyCode) {
		Event e = new Event();
		e.character = character;
		e.keyCode = keyCode;
		canvas.notifyListeners(SWT.KeyDown, e);
	}

	/** Presses the default button of the dialogs that adding types opens, as the user confirming them. */
	private static void pressOk() {
		// A JFace window stores itself as its shell's data. The default button of a matching
		// dialog is pressed by sending it a Selection event.
		for (Shell shell : Display.getDefault().getShells()) {
			if ((shell.getData() instanceof TransferDialog || shell.getData() instanceof MessageDialogWithToggle)
					&& shell.getDefaultButton() != null) {
				shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			}
		}
	}
}
