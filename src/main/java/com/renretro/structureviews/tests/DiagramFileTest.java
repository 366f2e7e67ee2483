/*
 * Drives the diagram editor end to end in the test project. Figures are drawn into temporary
 * diagrams, then saved, reopened and compared by origin. A copy is saved under a new name through
 * the real dialog, files that are no diagram are opened, and figures are moved, removed, undone
 * and redone through the editor's global actions. Because results appear only after the calls
 * return, tests block on polling loops in waitUpToDate and runAndWait.
 */
package com.renretro.structureviews.tests;

import com.renretro.core.events.EventBus;
import com.renretro.core.util.PersistenceException;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.selection.SelectionFactory;
import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.io.DiagramSaveOperation;
import com.renretro.structureviews.io.StructureViewLoadJob;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.SaveAsDialog;

/**
 * Diagram files (save, save as, load, a file that is no diagram or cannot be written), undo and
 * redo from the editor contributor, and the events posted on a change.
 */
public class DiagramFileTest extends StructureViewTestBase {

	private static final String P = "TestSetupProject";

	/**
	 * Returns the canvas it was given, so draws can be nested, with the inner call running first.
	 */
	private DiagramCanvas draw(String type, Point2 at, DiagramCanvas canvas) throws Exception {
		drawDiagram(P, new String[] { type }, at, canvas);
		waitUpToDate(canvas);
		return canvas;
	}

	static void waitUpToDate(DiagramCanvas canvas) throws InterruptedException {
		// One 300 ms sleep comes before the first check, then the region is polled every 200 ms
		// with no time limit.
		Thread.sleep(300);
		while (!canvas.getCurrentRegion().isUpToDate()) {
			Thread.sleep(200);
		}
	}

	private DiagramCanvas reopen(IFile file) throws Exception {
		return openDiagramEditor(file.getProject().getName(), file.getProjectRelativePath().toString());
	}

	public void testSaveAndLoad() throws Exception {
		DiagramCanvas canvas = draw("shapes.Square", new Point2(300, 80),
				draw("shapes.Circle", new Point2(40, 60), createTempDiagram()));
		Map<String, Point2> saved = LayoutTest.origins(canvas);
		assertEquals(new Point2(40, 60), saved.get("Circle"));
		assertTrue(canvas.getEditor().isDirty());
		saveModelOnUi(canvas.getEditor());
		// Saving must clear the dirty flag, and reopening must restore the same origins without
		// marking the editor dirty.
		assertFalse(canvas.getEditor().isDirty());
		closeDiagramEditor(canvas);
		DiagramCanvas loaded = reopen(canvas.getFile());
		assertEquals(saved, LayoutTest.origins(loaded));
		assertFalse(loaded.getEditor().isDirty());
	}

	public void testSaveAs() throws Exception {
		final DiagramCanvas canvas = draw("shapes.Circle", new Point2(40, 60), createTempDiagram());
		final IFile old = canvas.getFile();
		final String name = "copy" + old.getName();
		// In the Save As dialog, the text field showing the old name gets the copy's name and OK
		// is pressed; the empty check runs for each dialog answered.
		answer(SaveAsDialog.class, () -> {
		}, () -> canvas.getEditor().doSaveAs(), old.getName(), name);
		IFile copy = old.getParent().getFile(new Path(name));
		assertTrue(copy.exists());
		assertEquals(copy, canvas.getFile());
		assertEquals(Arrays.asList(JavaElementUtil.findType(P, "shapes.Circle")),
				StructureViewLoadJob.loadModelTypes(copy));
		try {
			// A file in a project that does not exist cannot be written, so the operation must
			// throw PersistenceException.
			new DiagramSaveOperation(canvas, ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("NoProject/d"))).run(null);
			fail();
		} catch (PersistenceException e) {
			// a file that cannot be written
		}
	}

	/**
	 * Runs open on the UI thread and answers the dialogs of a class that it opens: each time runs
	 * check, replaces the text field's texts[i] by texts[i + 1] and presses OK.
	 */
	static void answer(final Class<?> dialog, final Runnable check, final Runnable open, final String... texts) {
		final Display display = Display.getDefault();
		// The timer is armed inside syncExec before open runs, because open blocks while the modal
		// dialog shows; the timer then fires from the dialog's event loop.
		display.syncExec(() -> {
			display.timerExec(500, new Runnable() {
				int next = 1;

				public void run() {
					for (Shell s : display.getShells()) {
						if (dialog.isInstance(s.getData())) {
							check.run();
							// Uses texts[next - 1] as the old text and texts[next] as the new one,
							// then advances. With texts "a", "b", the first dialog has "a"
							// replaced by "b" and next becomes 2.
							setText(s, texts[next - 1], texts[next++]);
							s.getDefaultButton().notifyListeners(SWT.Selection, null);
						}
					}
					// Rearms every 500 ms until all pairs are used, so it keeps looking while no
					// dialog is open yet.
					if (next < texts.length) {
						display.timerExec(500, this);
					}
				}
			});
			open.run();
		});
	}

	/** Replaces the text of the text fields showing the old text. */
	static void setText(Control c, String old, String text) {
		// Walks the whole control tree and changes every Text whose content equals old, not just
		// the first.
		if (c instanceof Text && ((Text) c).getText().equals(old)) {
			((Text) c).setText(text);
		} else if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				setText(child, old, text);
			}
		}
	}

	public void testNotADiagram() throws Exception {
		for (String content : new String[] { "no xml", "<root><other/></root>" }) {
			IFile file = createTempDiagram().getFile().getParent()
					.getFile(new Path("n" + System.nanoTime()));
			file.create(new ByteArrayInputStream(content.getBytes()), true, null);
			DiagramCanvas canvas = reopen(file);
			// The editor must start closing by itself and be disposed within about 5 seconds (50
			// polls of 100 ms).
			assertTrue(canvas.isClosing());
			for (int i = 0; i < 50 && !canvas.isDisposed(); i++) {
				Thread.sleep(100);
			}
			assertTrue(canvas.isDisposed());
		}
	}

	public void testUndoRedoMoveAndRemoval() throws Exception {
		final DiagramCanvas canvas = draw("shapes.Circle", new Point2(14, 27), createTempDiagram());
		IActionBars bars = canvas.getEditor().getEditorSite().getActionBars();
		IAction undo = bars.getGlobalActionHandler(ActionFactory.UNDO.getId());
		IAction redo = bars.getGlobalActionHandler(ActionFactory.REDO.getId());
		Point2 moved = new Point2(222, 329);
		moveAndCheck(new Point2(14, 27), moved, canvas);
		assertEquals(moved, LayoutTest.origins(canvas).get("Circle"));
		runAndWait(undo, canvas);
		assertEquals(new Point2(14, 27), LayoutTest.origins(canvas).get("Circle"));
		assertTrue(canvas.getCommandStack().canRedo());
		runAndWait(redo, canvas);
		assertEquals(moved, LayoutTest.origins(canvas).get("Circle"));

		Display.getDefault().syncExec(() -> {
			canvas.selectItem(SelectionFactory.fromFigures(Arrays.asList(JavaElementUtil.findType(P, "shapes.Circle"))));
			canvas.removeFigures(canvas.getSelection());
		});
		waitUpToDate(canvas);
		assertEquals(0, canvas.getDiagramModel().copyFigures().size());
		final List<Object> changed = new CopyOnWriteArrayList<Object>();
		// Registered after the removal, so only events from the undo and redo below are collected;
		// the list accepts adds from other threads.
		EventBus.DIAGRAM_CHANGED.addListener((event, channel) -> changed.add(event.diagram));
		runAndWait(undo, canvas);
		assertEquals(moved, LayoutTest.origins(canvas).get("Circle"));
		// the figure's return was posted on the diagram channel
		assertTrue(changed.contains(canvas));
		runAndWait(redo, canvas);
		assertEquals(0, canvas.getDiagramModel().copyFigures().size());
	}

	/** A reload the user cancels keeps the figures it has not reached. */
	public void testCancelledReloadKeepsFigures() throws Exception {
		DiagramCanvas canvas = shapes("Circle", "Square");
		NullProgressMonitor cancelled = new NullProgressMonitor();
		cancelled.setCanceled(true);
		// Reloading with a monitor that is already cancelled must leave both figures in the model.
		canvas.getDiagramModel().loadFromFile(canvas.getFile(), false, cancelled);
		assertEquals(2, canvas.getDiagramModel().count());
	}

	private static void runAndWait(final IAction action, DiagramCanvas canvas) throws Exception {
		// Completion is seen as canRedo changing: undo turns it on and the final redo turns it
		// off. It waits at most 100 polls of 100 ms, then still waits for the region to be up to
		// date.
		final boolean couldRedo = canvas.getCommandStack().canRedo();
		Display.getDefault().syncExec(() -> action.run());
		for (int i = 0; i < 100 && canvas.getCommandStack().canRedo() == couldRedo; i++) {
			Thread.sleep(100);
		}
		waitUpToDate(canvas);
	}
}
