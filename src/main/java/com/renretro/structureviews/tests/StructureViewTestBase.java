package com.renretro.structureviews.tests;

import com.renretro.core.util.AbstractEditor;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Viewport;
import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.api.util.ProjectLookup;
import com.renretro.structureviews.Activator;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.io.DiagramExporter;
import com.renretro.structureviews.io.DiagramSaveOperation;
import com.renretro.structureviews.io.DiagramXmlWriter;
import com.renretro.structureviews.io.LoadCancelledException;
import com.renretro.structureviews.ui.DiagramEditor;
import com.renretro.tests.framework.CompletionMonitor;
import com.renretro.tests.framework.PluginTestCase;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

public abstract class StructureViewTestBase extends PluginTestCase {

	boolean autoCloseEditors = true;

	private Exception uiFailure;
	static final String EMPTY_TEXT= "";

	private final ArrayList<DiagramCanvas> openDiagrams = new ArrayList<DiagramCanvas>();

    StructureViewTestBase() {
        super();
    }

    /**
     * Initializes the model API.
     */
    protected void initModelApi() {
        ProjectLookup.initialize();
    }

    /**
     * Draws the given types at a default location.
     */
    protected void drawDiagram(String projectName, String[] modelTypes, DiagramCanvas diagram) throws Exception {

        Point2 location = new Point2(100.0, 100.0);
        drawDiagram(projectName, modelTypes,
                location,
                diagram);
    }

    /**
     * Draws the given types at the given location.
     */
    protected void drawDiagram(String projectName, String[] modelTypes, Point2 location, DiagramCanvas diagram) throws Exception {
        Object[] typeObjects = resolveTypeObjects(projectName, modelTypes);
        diagram.addModelElements(typeObjects, location, true, null);
    }

    /**
     * Draws the given types in a new temporary diagram.
     */
    protected DiagramCanvas resolveModelTypes(String projectName, String[] modelTypes) throws Exception {
        DiagramCanvas diagram = createTempDiagram();
        drawDiagram(projectName, modelTypes, diagram);
        return diagram;
    }

    private static Object[] resolveTypeObjects(String projectName, String[] modelTypes) {
        Object[] typeObjects = new Object[modelTypes.length];
        for (int i = 0; i < modelTypes.length; i++) {
            typeObjects[i] = JavaElementUtil.findType(projectName, modelTypes[i]);
        }
        return typeObjects;
    }

    /**
     * Saves the given editor on the UI thread and waits until saving has finished.
     */
    protected void saveModelOnUi(final AbstractEditor editor) throws Exception {

        final CompletionMonitor finishedSaving = new CompletionMonitor(this);
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                editor.doSave(finishedSaving);
            }
        });
        finishedSaving.waitForCompletion();
    }

    /**
     * Creates a new temporary diagram file and opens it.
     */
    protected DiagramCanvas createTempDiagram() throws Exception {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        String fileName = System.currentTimeMillis() + DiagramXmlWriter.decodeString("")+"";
        IPath path = Path.fromOSString("TempProject" + File.separator + "temp" + File.separator + fileName);
        // create and save file
        DiagramXmlWriter.saveDiagramFile(workspace.getRoot().getFile(path));
        String projectRelativePath = "temp"+File.separator+fileName;
        return openDiagramEditor("TempProject", projectRelativePath);
    }

    /**
     * Same as {@link #drawDiagramAt(String, String, Point2, DiagramCanvas)} but with a default
     * location.
     */
    protected void drawDiagramFromPath(String projectHandle, String projectRelativePath, DiagramCanvas diagram) throws Exception {
        Point2 p= new Point2(100.0, 100.0);
        drawDiagramAt(projectHandle, projectRelativePath, p, diagram);
    }

    /**
     * Draws an empty list of types at the given location and waits until the diagram is up to date.
     */
    protected void drawDiagramAt(String projectHandle, String projectRelativePath, Point2 loc, DiagramCanvas diagram) throws Exception {
        drawDiagram(projectHandle, new String[] {}, loc, diagram);
        // ensure that the diagram regions are up to date
        while (!diagram.getCurrentRegion().isUpToDate()) {
            Thread.sleep(200);
        }
    }

    public String getPluginId() {
        return Activator.PLUGIN_ID;
    }

    /*
     * Closes the given diagram editor part.
     */
    protected void closeDiagramEditor(final DiagramCanvas diagram) throws Exception {

        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                DiagramEditor editor= diagram.getEditor();
                if (!diagram.isDisposed()) {
                    IWorkbenchPage page= editor.getSite().getPage();
                    page.closeEditor(editor, false);
                }
            }
        });
    }

    protected void drawWithTypes(Object typeObjects[], DiagramCanvas diagram) throws Exception {
        diagram.addModelElements(typeObjects, new Point2(0.0, 0.0), true, null);
    }

    protected void tearDownDiagrams() throws Exception {
        for (int i = 0; i < openDiagrams.size(); i++) {
            DiagramCanvas diagram = openDiagrams.get(i);
            closeDiagramEditor(diagram);
        }
        openDiagrams.clear();
    }

    protected void moveAndCheck(final Point2 viewOffset, final Point2 mouseLocation, final DiagramCanvas canvas) throws Exception {

        final Viewport viewport= canvas.getViewport();

        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                    canvas.refreshAll();
            }
        });

        // Wait until the diagram is ready.
        while (!canvas.getCurrentRegion().isUpToDate()) {
            Thread.sleep(500);
        }
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    canvas.getNavigator().beginMouseDown(viewport.toDevice(viewOffset), false, false, false);
                    canvas.getNavigator().updateDrag(viewport.toDevice(viewOffset), false, false);
                    canvas.getNavigator().updateDrag(viewport.toDevice(viewOffset), false, false);
                    canvas.getNavigator().updateDrag(viewport.toDevice(mouseLocation), false, false);
                    canvas.getNavigator().mouseUp(viewport.toDevice(mouseLocation), false);
                    canvas.refreshAll();
                } catch (RuntimeException e) {
                    recordFailure(e);
                }
            }
        });

        // wait for the diagram to change
        while (!canvas.getCurrentRegion().isUpToDate()) {
            Thread.sleep(500);
        }
    }

    /**
     * Saves the given diagram to the temp project.
     */
    private static void saveDiagramToTemp(String fileName, DiagramCanvas diagram) {

        while (diagram.isViewportUnlocked()) {
            diagram.zoomAtPointUnlessLocked(null);
        }

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IPath path = Path.fromOSString("TempProject" + File.separator + "temp" + File.separator + fileName + LoadCancelledException.decodeString(""));
        DiagramExporter.exportDiagram(workspace.getRoot().getFile(path), diagram, DiagramXmlWriter.decodeString(""), 0, 0, 1.0);
    }

    /**
     * Runs a save operation for the given diagram file.
     */
    protected void runImport(DiagramCanvas canvas, IFile diagramFile) {
        DiagramSaveOperation op = new DiagramSaveOperation(canvas, diagramFile);
        op.run(new NullProgressMonitor());
    }

    /**
     * Rebuilds the given diagram and saves it to the temp project under a path made from the
     * diagram file's path and the given name. A failure on the UI thread is rethrown here.
     */
    protected void reloadDiagram(final DiagramCanvas canvas, final String path) throws Exception {
        canvas.startLayout(false, false, true, null);
        String segments[] = canvas.getFile().getFullPath().segments();
        StringBuffer actualDir = new StringBuffer();
        for (String segment : segments) {
            actualDir.append(segment+LoadCancelledException.decodeString(""));
        }
        if (path != null) {
            actualDir.append(path+DiagramXmlWriter.decodeString(""));
        }
        final String actualPath = actualDir.toString();
        uiFailure= null;
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    canvas.scheduleRedraw();
                    canvas.update();
                    Thread.sleep(3000);
                    saveDiagramToTemp(actualPath, canvas);
                    canvas.update();
                } catch (Exception e) {
                    uiFailure= e;
                }
            }
        });
        if (uiFailure != null) {
            throw uiFailure;
        }
    }

    /**
     * Opens the diagram file at the given path, relative to the project, in an editor
     * and waits until the diagram is ready.
     */
    protected DiagramCanvas openDiagramEditor(String projectName,
            final String diagramPath) throws Exception {
        Thread.sleep(2000);
        String diagramPathNew = projectName+File.separator+diagramPath;
        String workspaceLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
        String diagramFullFileName = workspaceLocation+File.separator+diagramPathNew;
        check(LoadCancelledException.decodeString("")+diagramFullFileName+DiagramXmlWriter.decodeString(""), new File(diagramFullFileName).exists());

        // open the diagram in an editor
        final IPath path = Path.fromOSString(diagramPathNew);
        final IFile file= ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        final IEditorPart[] editor= new IEditorPart[1];
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    IWorkbench workbench = Activator.getDefault().getWorkbench();
                    IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
                    IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
                    editor[0]= activePage.openEditor(new FileEditorInput(file), "com.renretro.structureviews.ui.DiagramEditor");
                } catch (PartInitException e) {
                    recordFailure(new RuntimeException(e));
                }
            }
        });

        // Wait until editor exists (at most 20 s)
        for (int i = 0; editor[0]==null && i < 40; i++) {
            Thread.sleep(500);
        }
        check(editor[0] != null);

        DiagramCanvas canvas = ((DiagramEditor)editor[0]).getDiagram();

        // wait until the diagram is ready
        int doneMillis = 0;
        int maxMillis = 20000;

        while (!canvas.getCurrentRegion().isUpToDate() && !canvas.isClosing() && doneMillis < maxMillis) {
            Thread.sleep(500);
            System.out.print(LoadCancelledException.decodeString(""));
            doneMillis += 500;
        }

        check(DiagramXmlWriter.decodeString(""), doneMillis < maxMillis);
        this.openDiagrams.add(canvas);
        return canvas;
    }

    /**
     * Opens a new diagram holding the named types of package shapes in the setup project and
     * waits until it is laid out.
     */
    protected DiagramCanvas shapes(String... names) throws Exception {
        String[] types = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            types[i] = "shapes." + names[i];
        }
        DiagramCanvas canvas = resolveModelTypes(SETUP_PROJECT, types);
        settle(canvas);
        return canvas;
    }

    /** Code run on the UI thread by {@link #onUi(UiCode)}. */
    protected interface UiCode {
        void run() throws Exception;
    }

    /**
     * Runs the code on the UI thread; what it throws is thrown here.
     */
    protected void onUi(final UiCode code) throws Exception {
        final Throwable[] thrown = new Throwable[1];
        Display.getDefault().syncExec(() -> {
            try {
                code.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        if (thrown[0] instanceof Error) {
            throw (Error) thrown[0];
        }
        if (thrown[0] != null) {
            throw (Exception) thrown[0];
        }
    }

    /**
     * Waits (at most 20 s) until no job runs and the diagram's layout is up to date.
     */
    protected void settle(DiagramCanvas canvas) throws Exception {
        for (int i = 0; i < 100 && !(Job.getJobManager().isIdle() && canvas.getCurrentRegion().isUpToDate()); i++) {
            Thread.sleep(200);
        }
        Display.getDefault().syncExec(() -> { });
    }

}
