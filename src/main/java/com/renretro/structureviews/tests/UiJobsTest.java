/*
 * Drives the plug-in's UI jobs the way a user would, running widget work on the UI thread through
 * onUi, and checks what results: the diagrams the wizard creates and their figures, the rows of
 * the index table, the lock state, where a figure is placed, the painted title, which views open
 * and which listeners stay on the event buses. Diagram files opened by runWizard are collected in
 * created and deleted in tearDown, even when a test fails. Results that arrive asynchronously are
 * polled with waitFor. While it polls, waitFor also presses the default button of any dialog that
 * appears, so dialogs opened by actions posted with asyncExec get confirmed. Reflection reads
 * private fields of the index view and of EventBus where no accessor exposes the state under test.
 */
package com.renretro.structureviews.tests;

import com.renretro.core.events.EventBus;
import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.model.api.util.ProjectLookup;
import com.renretro.model.common.util.PrimitiveRGB;
import com.renretro.structureviews.Activator;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.io.DiagramXmlWriter;
import com.renretro.structureviews.ui.DiagramEditor;
import com.renretro.structureviews.ui.RenreTroIndex;
import com.renretro.structureviews.ui.actions.AddToDiagramAction;
import com.renretro.structureviews.ui.actions.EditDiagramNameAction;
import com.renretro.structureviews.ui.actions.LockDiagramAction;
import com.renretro.structureviews.ui.actions.OpenDiagramViewAction;
import com.renretro.structureviews.ui.actions.OpenOverviewAction;
import com.renretro.structureviews.ui.wizard.NewDiagramFilePage;
import com.renretro.structureviews.ui.wizard.NewDiagramWizard;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBookView;

/**
 * Tests the plug-in's own UI jobs as a user reaches them: the new-diagram wizard, the index view, the lock, the
 * add-to-diagram popup action, the diagram name and the open-view actions.
 */
public class UiJobsTest extends StructureViewTestBase {

	/**
	 * View id of the index view; OpenDiagramViewAction shows the view with this same id, which
	 * testOpenViewActions relies on.
	 */
	private static final String INDEX = "com.renretro.structureviews.ui.RenreTroIndex";
	private static final String OVERVIEW = "com.renretro.structureviews.ui.Overview";

	/** The wizard dialog as the workbench runs it, with its Finish button. */
	private static class WizardRun extends WizardDialog {
		/**
		 * create() builds the shell and the wizard pages without opening the dialog, so the tests
		 * can drive page controls directly instead of blocking in open().
		 */
		WizardRun(NewDiagramWizard wizard) {
			super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			create();
		}

		/**
		 * Index into the wizard's page array; the tests use 0 for the population choice and 4 for
		 * the file page.
		 */
		IWizardPage page(int i) {
			return getWizard().getPages()[i];
		}

		/**
		 * Exposes the protected finishPressed, which runs the wizard's finish as the Finish button
		 * would.
		 */
		void finish() {
			finishPressed();
		}
	}

	/**
	 * Files of the diagrams opened by runWizard, kept so tearDown can delete them.
	 */
	private final List<IFile> created = new ArrayList<IFile>();

	/** Waits up to 20 s for the condition, pressing the default button of each dialog that shows meanwhile. */
	private void waitFor(BooleanSupplier ok) throws Exception {
		// At most 100 rounds of 200 ms, hence the 20 s limit; the condition is tested before each
		// round, so one that is already true returns without sleeping.
		for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
			Thread.sleep(200);
			// Pressing the default button is how any dialog shown meanwhile gets confirmed; the
			// rename test depends on this to accept its typed title.
			onUi(() -> {
				Shell s = dialog();
				if (s != null)
					s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			});
		}
		// Tests once more after the last sleep, so a condition that turns true during the final
		// round still passes.
		assertTrue(ok.getAsBoolean());
	}

	/**
	 * Returns the first visible shell whose data is a JFace Dialog, or null; other visible shells
	 * are ignored.
	 */
	private static Shell dialog() {
		for (Shell s : Display.getDefault().getShells())
			if (s.isVisible() && s.getData() instanceof Dialog)
				return s;
		return null;
	}

	/**
	 * Depth-first search of the control tree for the first Text widget, null if there is none.
	 */
	private static Text text(Control c) {
		if (c instanceof Text)
			return (Text) c;
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				if (text(child) != null)
					return text(child);
		return null;
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Sorted element names of the shapes package, in the form that names() produces.
	 */
	private static final String SHAPES = "[AbstractShape, Circle, Drawing, Shape, Square]";

	/**
	 * Finds the shapes package in the source root of the project that the base class sets up.
	 */
	private static IPackageFragment shapes() {
		return ProjectLookup.findSourceRoot(new Path(SETUP_PROJECT)).getPackageFragment("shapes");
	}

	private static IType type(String name) throws Exception {
		return shapes().getJavaProject().findType("shapes." + name);
	}

	/**
	 * A null selection gives the wizard an empty selection, the case that the folder check tests.
	 */
	private static NewDiagramWizard wizard(Object selected) {
		NewDiagramWizard wizard = new NewDiagramWizard();
		wizard.init(PlatformUI.getWorkbench(), selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected));
		return wizard;
	}

	private static int count(DiagramCanvas canvas) {
		return canvas.getDiagramModel().copyFigures().size();
	}

	/**
	 * Runs the wizard on the selection to Finish, with the population choice (0 none, 1 package, 2 type, 3 all).
	 * 
	 * @return the diagram opened by Finish
	 */
	private DiagramCanvas runWizard(final Object selected, final int population) throws Exception {
		// A one-element array lets the lambda on the UI thread hand the editor back to the test
		// thread.
		final DiagramEditor[] editor = new DiagramEditor[1];
		onUi(() -> {
			WizardRun run = new WizardRun(wizard(selected));
			// Takes the first four children of page 0 to be the population buttons, in the order
			// none, package, type, all.
			Control[] choices = ((Composite) run.page(0).getControl()).getChildren();
			// setSelection sends no event, so each button is set by hand to keep the choice
			// exclusive.
			for (int i = 0; i < 4; i++)
				((Button) choices[i]).setSelection(i == population);
			// The chosen button then gets a Selection event so that the page's listener records
			// the choice.
			choices[population].notifyListeners(SWT.Selection, new Event());
			run.finish();
			// Finish opens the new diagram in an editor that becomes the active one, so the editor
			// is read right after.
			editor[0] = (DiagramEditor) page().getActiveEditor();
		});
		// The file is recorded before the assertion, so tearDown deletes it even if the check
		// fails.
		created.add(editor[0].getDiagram().getFile());
		assertTrue(editor[0].getDiagram().getFile().exists());
		return editor[0].getDiagram();
	}

	private String names(DiagramCanvas canvas) {
		// A TreeSet sorts the names and merges duplicates, so the string does not depend on figure
		// order; figures Circle, Shape, AbstractShape give [AbstractShape, Circle, Shape].
		TreeSet<String> names = new TreeSet<String>();
		for (Figure f : canvas.getDiagramModel().copyFigures())
			names.add(f.getModelElement().getElementName());
		return names.toString();
	}

	@Override
	protected void tearDown() throws Exception {
		// super.tearDown runs first; the finally block still deletes the created files if it
		// throws.
		try {
			super.tearDown();
		} finally {
			for (IFile f : created)
				f.delete(true, null);
		}
	}

	public void testWizardCreatesAndOpensPackageDiagram() throws Exception {
		// Choice 1 with the package selected must fill the diagram with all its types; they arrive
		// asynchronously, hence waitFor.
		final DiagramCanvas canvas = runWizard(shapes(), 1);
		waitFor(() -> names(canvas).equals(SHAPES));
	}

	public void testWizardPopulationsOfSelectedType() throws Exception {
		// With a type selected, choice 1 still gives its whole package, choice 2 gives Circle with
		// its supertypes, and choice 3 gives Drawing with the types it is related to by
		// references, here only Shape.
		final DiagramCanvas pack = runWizard(type("Circle"), 1);
		waitFor(() -> names(pack).equals(SHAPES));
		final DiagramCanvas hierarchy = runWizard(type("Circle"), 2);
		waitFor(() -> names(hierarchy).equals("[AbstractShape, Circle, Shape]"));
		final DiagramCanvas references = runWizard(type("Drawing"), 3);
		waitFor(() -> names(references).equals("[Drawing, Shape]"));
	}

	public void testWizardFolderAndNameChecks() throws Exception {
		// A diagram file named shapes in the default folder must make the wizard propose shapes2
		// and reject shapes.
		final IFile existing = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("/TempProject/temp/shapes"));
		DiagramXmlWriter.saveDiagramFile(existing);
		// Points the wizard's default folder at the folder that holds that file.
		Activator.getDefault().getPreferenceStore().setValue(Activator.DEFAULT_DIAGRAM_LOCATION, "/TempProject/temp");
		try {
			onUi(() -> {
				// Page 4 is the file page; building it through create() is enough, and the dialog
				// is never opened.
				NewDiagramFilePage page = (NewDiagramFilePage) new WizardRun(wizard(shapes())).page(4);
				assertEquals(existing.getParent().getFullPath(), page.getContainerFullPath());
				assertEquals("shapes2", page.getFileName());
				assertTrue(page.isPageComplete());
				page.setFileName("shapes");
				assertFalse(page.isPageComplete());
			});
			// With the default location restored and nothing selected, even an unused name must
			// leave the page incomplete.
			Activator.getDefault().getPreferenceStore().setToDefault(Activator.DEFAULT_DIAGRAM_LOCATION);
			onUi(() -> {
				NewDiagramFilePage page = (NewDiagramFilePage) new WizardRun(wizard(null)).page(4);
				page.setFileName("any");
				assertFalse(page.isPageComplete());
			});
		} finally {
			// The preference and the file are reset in finally, so a failed assertion leaves no
			// state behind for later tests.
			Activator.getDefault().getPreferenceStore().setToDefault(Activator.DEFAULT_DIAGRAM_LOCATION);
			existing.delete(true, null);
		}
	}

	public void testIndexViewFollowsWorkspace() throws Exception {
		final RenreTroIndex[] view = new RenreTroIndex[1];
		onUi(() -> view[0] = (RenreTroIndex) page().showView(INDEX));
		// The view's table is private, so it is read through reflection.
		Field field = RenreTroIndex.class.getDeclaredField("fileTable");
		field.setAccessible(true);
		final Table table = (Table) field.get(view[0]);
		// A name made from the current time gives a file that is not yet in the folder.
		final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(
				new Path("/TempProject/temp/" + System.currentTimeMillis()));
		final boolean[] listed = new boolean[1];
		// Table items may only be touched on the UI thread, so the check runs in syncExec and
		// passes its answer back through listed, which is reset on every call.
		BooleanSupplier isListed = () -> {
			Display.getDefault().syncExec(() -> {
				listed[0] = false;
				for (TableItem item : table.getItems())
					listed[0] |= file.equals(item.getData());
			});
			return listed[0];
		};
		// Saving the file must make the view list it, and deleting it must make the row drop out;
		// both updates happen asynchronously.
		DiagramXmlWriter.saveDiagramFile(file);
		waitFor(isListed);
		file.delete(true, null);
		waitFor(() -> !isListed.getAsBoolean());
	}

	public void testLockMakesDiagramReadOnly() throws Exception {
		final DiagramCanvas canvas = createTempDiagram();
		drawDiagram(SETUP_PROJECT, new String[] { "shapes.Circle" }, canvas);
		// Drawing is asynchronous, so the test waits for the one figure before it locks.
		waitFor(() -> count(canvas) == 1);
		final LockDiagramAction lock = new LockDiagramAction();
		// The first run locks the diagram.
		onUi(lock::run);
		assertTrue(lock.isChecked() && canvas.getEditor().isReadOnly());
		drawDiagram(SETUP_PROJECT, new String[] { "shapes.Square" }, canvas);
		// No event reports that a drawing was refused, so the test waits a fixed 2 s and then
		// checks that the count did not grow.
		Thread.sleep(2000);
		assertEquals(1, count(canvas));
		// The second run unlocks the diagram, after which the same drawing goes through.
		onUi(lock::run);
		assertFalse(lock.isChecked() || canvas.getEditor().isReadOnly());
		drawDiagram(SETUP_PROJECT, new String[] { "shapes.Square" }, canvas);
		waitFor(() -> count(canvas) == 2);
	}

	public void testAddToDiagramAtCentreOfVisibleArea() throws Exception {
		final DiagramCanvas canvas = createTempDiagram();
		final StructuredSelection circle = new StructuredSelection(type("Circle"));
		final AddToDiagramAction add = new AddToDiagramAction();
		// An empty Action receives the enablement that selectionChanged sets.
		final Action action = new Action() {
		};
		onUi(() -> {
			// Scrolls so that the visible area starts at (400, 300).
			canvas.setViewport(canvas.getViewport().withOrigin(new Point2(400, 300)), false, false);
			// Circle is not yet in the diagram, so this selection must enable the action.
			add.selectionChanged(action, circle);
		});
		assertTrue(action.isEnabled());
		// run is posted asynchronously so the test thread stays free to wait and to press the
		// default button of any dialog that run shows.
		Display.getDefault().asyncExec(() -> add.run(action));
		// Also waits for the current region to be up to date, because the figure's bounds are read
		// in it.
		waitFor(() -> count(canvas) == 1 && canvas.getCurrentRegion().isUpToDate());
		onUi(() -> {
			// the visible area began at (400, 300) when the action ran
			Point2 at = canvas.getDiagramModel().copyFigures().get(0).boundsIn(canvas.getCurrentRegion()).origin();
			// The figure's origin must be the centre of the visible area; with an 800 by 600
			// canvas that is (800, 600), checked to within 1.
			assertEquals(400 + canvas.getSize().x / 2, at.getX(), 1);
			assertEquals(300 + canvas.getSize().y / 2, at.getY(), 1);
			// Circle is now already shown, so selecting it again must disable the action.
			add.selectionChanged(action, circle);
		});
		assertFalse(action.isEnabled());
		// After a pause, waitFor, which confirms dialogs as it goes, must end with no dialog open.
		Thread.sleep(1000);
		final Shell[] open = new Shell[1];
		waitFor(() -> {
			Display.getDefault().syncExec(() -> open[0] = dialog());
			return open[0] == null;
		});
	}

	public void testEditDiagramNameShowsTitle() throws Exception {
		final DiagramCanvas canvas = shapes("Circle");
		// The holder lambda ties the action to this diagram instead of the active one.
		final EditDiagramNameAction edit = new EditDiagramNameAction(() -> canvas);
		// InputDialog.open blocks, so run is posted asynchronously and the test polls for the
		// dialog for up to 10 s (50 rounds of 200 ms).
		Display.getDefault().asyncExec(edit::run);
		final Shell[] shell = new Shell[1];
		for (int i = 0; i < 50 && shell[0] == null; i++) {
			Thread.sleep(200);
			onUi(() -> shell[0] = dialog());
		}
		// Types the new title into the dialog's text field; waitFor then presses the dialog's
		// default button, which confirms it.
		onUi(() -> text(shell[0]).setText("Shapes"));
		waitFor(() -> "Shapes".equals(canvas.getTitle()));
		// Setting the title must also mark the editor dirty.
		assertTrue(canvas.getEditor().isDirty());
		final List<Point2> drawn = new ArrayList<Point2>();
		// Paints into a context that records the top-left corner of every string drawn as Shapes.
		onUi(() -> canvas.paintDiagram(new DrawingContext() {
			@Override
			public DrawingState getState() {
				return canvas.getCurrentRegion();
			}

			@Override
			public void drawString(String text, Point2 topLeft, int fontSize, boolean bold, boolean italic,
					PrimitiveRGB color) {
				if ("Shapes".equals(text))
					drawn.add(topLeft);
			}
		}, false));
		// The title must be drawn exactly once, and above the Circle figure.
		assertEquals(1, drawn.size());
		assertTrue(drawn.get(0).getY() < FigureTest.figure(canvas, "Circle").getBoundsIn(canvas.getCurrentRegion()).getY());
	}

	public void testOpenViewActions() throws Exception {
		onUi(() -> {
			// Views that are already open are hidden first, so the actions really have to open
			// them.
			for (String id : new String[] { INDEX, OVERVIEW })
				if (page().findView(id) != null)
					page().hideView(page().findView(id));
			new OpenOverviewAction().run();
			new OpenDiagramViewAction().run();
			assertNotNull(page().findView(OVERVIEW));
			assertNotNull(page().findView(INDEX));
		});
	}

	/**
	 * Reads the private listeners list of EventBus through reflection to tell whether the listener
	 * is still registered.
	 */
	private static boolean listens(EventBus bus, Object listener) throws Exception {
		Field field = EventBus.class.getDeclaredField("listeners");
		field.setAccessible(true);
		return ((List<?>) field.get(bus)).contains(listener);
	}

	public void testClosedEditorLeavesEventBus() throws Exception {
		final DiagramCanvas canvas = createTempDiagram();
		// An open editor listens for selection changes; closing it must unregister it.
		assertTrue(listens(EventBus.SELECTION_CHANGED, canvas.getEditor()));
		closeDiagramEditor(canvas);
		assertFalse(listens(EventBus.SELECTION_CHANGED, canvas.getEditor()));
	}

	public void testClosedOutlinePageLeavesEventBus() throws Exception {
		// The Outline view is opened first so that the diagram editor supplies it with an outline
		// page.
		onUi(() -> page().showView(IPageLayout.ID_OUTLINE));
		final DiagramCanvas canvas = createTempDiagram();
		final IPage[] outline = new IPage[1];
		onUi(() -> outline[0] = ((PageBookView) page().findView(IPageLayout.ID_OUTLINE)).getCurrentPage());
		assertTrue(listens(EventBus.MODEL_CHANGED, outline[0]));
		closeDiagramEditor(canvas);
		// The result is captured before the Outline view is hidden, so the view is closed again
		// even when the assertion then fails.
		boolean left = listens(EventBus.MODEL_CHANGED, outline[0]) || listens(EventBus.SELECTION_CHANGED, outline[0]);
		onUi(() -> page().hideView(page().findView(IPageLayout.ID_OUTLINE)));
		assertFalse(left);
	}

	public void testClosedOverviewLeavesEventBus() throws Exception {
		final IViewPart[] view = new IViewPart[1];
		onUi(() -> view[0] = page().showView(OVERVIEW));
		// After the view is hidden, the overview must be off every bus it could have joined.
		assertTrue(listens(EventBus.MODEL_CHANGED, view[0]));
		onUi(() -> page().hideView(view[0]));
		for (EventBus bus : new EventBus[] { EventBus.SETTINGS_CHANGED, EventBus.MODEL_CHANGED,
				EventBus.VIEWPORT_CHANGED, EventBus.DIAGRAM_CHANGED })
			assertFalse(listens(bus, view[0]));
	}
}
