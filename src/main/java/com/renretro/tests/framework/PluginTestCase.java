/*
 * Gives the plug-in's JUnit 3 tests a workspace to run in, plus helpers for using it. setUp
 * creates or reopens the two Java projects and fills new ones by copying bundle entries through
 * copyEntries, copyEntry and mkdirs. prepareTestFile then copies single test files into the setup
 * project, and loadDiagram and verifyCanvas build on it. Threads other than the test's report
 * problems through recordFailure into the shared failure field. After closing every editor on the
 * UI thread, tearDown turns that field into the test's failure.
 */
package com.renretro.tests.framework;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Base of the plug-in's tests, run inside the workbench on a thread beside the UI thread. Before
 * each test it makes sure the Java projects {@value #SETUP_PROJECT} and {@value #TEMP_PROJECT}
 * exist, seeded from the bundle folder {@value #DATA}/projects/&lt;name&gt;; test files come from
 * {@value #DATA}/&lt;test folder&gt;. After each test it closes the editors and fails the test with
 * a failure recorded on another thread.
 */
public abstract class PluginTestCase extends TestCase {

	/** The project holding the prepared test files. */
	public static final String SETUP_PROJECT = "TestSetupProject";
	/** The project for temporary diagrams and types, in its folder (package) "temp". */
	public static final String TEMP_PROJECT = "TempProject";
	/** The bundle folder of the test data. */
	public static final String DATA = "testdata";

	/**
	 * Written by other threads and read by the test thread in tearDown, hence volatile; it holds
	 * only the first failure since setUp cleared it.
	 */
	private volatile Throwable failure;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Cleared so that a failure recorded before this test cannot fail it.
		failure = null;
		createProject(SETUP_PROJECT);
		// The scratch folder is checked on every setUp, also for a project that already existed,
		// so it is there again even if a test removed it.
		mkdirs(createProject(TEMP_PROJECT).getFolder("temp"));
	}

	@Override
	protected void tearDown() throws Exception {
		if (PlatformUI.isWorkbenchRunning()) {
			// Editor calls must run on the UI thread, and the test runs beside it, so the work is
			// sent with syncExec and this thread waits until every editor is closed.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows()) {
						if (w.getActivePage() != null) {
							// false: editors are closed without saving and without asking.
							w.getActivePage().closeAllEditors(false);
						}
					}
				}
			});
		}
		// Read once into a local because another thread may still write the field. When a failure
		// is thrown here, super.tearDown is not reached.
		Throwable t = failure;
		if (t != null) {
			AssertionFailedError e = new AssertionFailedError(getDescription() + ": " + t);
			e.initCause(t);
			throw e;
		}
		super.tearDown();
	}

	/**
	 * Creates and opens the Java project, whose source folder is the project itself, seeded from
	 * the test data; an existing one is only opened.
	 */
	private IProject createProject(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// An existing project keeps its current content; the test data is not copied again.
		if (project.exists()) {
			project.open(null);
			return project;
		}
		// one workspace operation, so that no build runs before the classpath is set
		ResourcesPlugin.getWorkspace().run(monitor -> {
			project.create(null);
			project.open(null);
			try {
				// Copies the bundle folder, e.g. testdata/projects/TempProject/, into the new
				// project; any exception is wrapped in a CoreException, the only checked exception
				// the runnable may throw.
				copyEntries(DATA + "/projects/" + name + "/", project);
			} catch (Exception e) {
				throw new CoreException(Status.error(name, e));
			}
			IProjectDescription description = project.getDescription();
			// Sets the Java nature as the project's only nature.
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			project.setDescription(description, null);
			// The project folder is both the source root and the output location, and the JRE
			// container supplies the system library.
			JavaCore.create(project).setRawClasspath(new IClasspathEntry[] {
					JavaCore.newSourceEntry(project.getFullPath()),
					JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")) },
					project.getFullPath(), null);
		}, null);
		return project;
	}

	private Bundle getBundle() {
		return Platform.getBundle(getPluginId());
	}

	private void copyEntries(String folder, IContainer target) throws Exception {
		// Entry paths are relative to the bundle root, and folders end in a slash; a missing or
		// empty folder gives null, so the loop then does nothing.
		Enumeration<String> entries = getBundle().getEntryPaths(folder);
		while (entries != null && entries.hasMoreElements()) {
			String entry = entries.nextElement();
			// Path drops the trailing slash, so testdata/projects/X/shapes/ gives the name shapes
			// and testdata/projects/X/shapes/Shape.java gives Shape.java.
			IPath name = new Path(new Path(entry).lastSegment());
			if (entry.endsWith("/")) {
				IFolder f = target.getFolder(name);
				mkdirs(f);
				copyEntries(entry, f);
			} else {
				copyEntry(entry, target.getFile(name));
			}
		}
	}

	private void copyEntry(String entry, IFile file) throws Exception {
		// prepareTestFile checks that the entry exists before calling here.
		InputStream in = getBundle().getEntry(entry).openStream();
		try {
			if (file.exists()) {
				// An existing file is overwritten with force and without local history, so each
				// test starts from the bundle's copy.
				file.setContents(in, true, false, null);
			} else {
				// Parent folders come first, since a file cannot be created in a folder that does
				// not exist.
				mkdirs(file.getParent());
				file.create(in, true, null);
			}
		} finally {
			in.close();
		}
	}

	private static void mkdirs(IContainer c) throws CoreException {
		// Recurses up to the first existing folder, stopping at a project or the root, then
		// creates folders top down; e.g. a/b/c with only a present creates b, then c.
		if (c instanceof IFolder && !c.exists()) {
			mkdirs(c.getParent());
			((IFolder) c).create(true, true, null);
		}
	}

	/**
	 * @return the id of the bundle holding the test data: the bundle of the test class
	 */
	public String getPluginId() {
		// Uses the runtime class, so a subclass in another bundle reads its own test data.
		return FrameworkUtil.getBundle(getClass()).getSymbolicName();
	}

	/**
	 * @return the folder of this test's files below {@value #DATA}; the top one by default
	 */
	public String getTestFolder() {
		return "";
	}

	/**
	 * @return the name of the running test
	 */
	public String getTestName() {
		return getName();
	}

	/**
	 * @return the test's class and name, as shown in messages
	 */
	public String getDescription() {
		return getClass().getSimpleName() + "." + getTestName();
	}

	/**
	 * Fails the test unless ok.
	 */
	protected void check(boolean ok) {
		assertTrue(ok);
	}

	/**
	 * Fails the test with the message unless ok.
	 */
	protected void check(String message, boolean ok) {
		assertTrue(message, ok);
	}

	/**
	 * Copies the test file (a folder is only created) from the test folder into
	 * {@value #SETUP_PROJECT}, under the same path.
	 * 
	 * @return its path in the project
	 * @throws FileNotFoundException if the test data has no such file
	 */
	protected String prepareTestFile(String name) throws Exception {
		// E.g. the test folder diagrams and the name a.txt give the path diagrams/a.txt and the
		// entry testdata/diagrams/a.txt; with both empty the entry is testdata itself.
		IPath path = new Path(getTestFolder()).append(name);
		String entry = path.isEmpty() ? DATA : DATA + "/" + path;
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(SETUP_PROJECT);
		// A folder is recognised by having entries below it; it is only created in the project,
		// and its files are not copied.
		if (getBundle().getEntryPaths(entry + "/") != null) {
			if (!path.isEmpty()) {
				mkdirs(project.getFolder(path));
			}
		} else if (getBundle().getEntry(entry) != null) {
			copyEntry(entry, project.getFile(path));
		} else {
			throw new FileNotFoundException(entry);
		}
		return path.toString();
	}

	/**
	 * Prepares the test file listing the types of a diagram.
	 * 
	 * @return the type names it lists; none for a folder
	 */
	protected String[] loadDiagram(String name) throws Exception {
		IResource r = ResourcesPlugin.getWorkspace().getRoot().getProject(SETUP_PROJECT)
				.findMember(prepareTestFile(name));
		// A folder gives an empty array; a file is read from its location on disk, which copyEntry
		// has just written.
		return r instanceof IFile ? typesOf(readFile(r.getLocation().toFile())) : new String[0];
	}

	/**
	 * @return the type names in the list, separated by commas or white space
	 */
	protected String[] typesOf(String list) {
		String s = list.trim();
		// Splits on runs of commas and white space, e.g. " A, B" then a newline and "C" gives A, B
		// and C; trimming stops leading white space from giving an empty first name, and a blank
		// list gives no names.
		return s.isEmpty() ? new String[0] : s.split("[,\\s]+");
	}

	/**
	 * @return the content of the file, read as UTF-8
	 */
	protected String readFile(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Prints a step of the test.
	 * 
	 * @return the step
	 */
	protected String logStep(String step) {
		// Indented and prefixed with the test's description so that steps line up under the
		// runner's RUN lines.
		System.out.println("    " + getDescription() + ": " + step);
		return step;
	}

	/**
	 * Checks that the diagram paints; when an expected picture is named, that it paints exactly
	 * that picture (a test file).
	 */
	protected void verifyCanvas(final Control canvas, String expected) throws Exception {
		assertNotNull(canvas);
		// A one-element array carries the image data out of the runnable to this thread.
		final ImageData[] shot = new ImageData[1];
		canvas.getDisplay().syncExec(new Runnable() {
			public void run() {
				// At least 1 by 1, because an SWT image cannot have a zero size, as for a canvas
				// not yet laid out.
				Image image = new Image(canvas.getDisplay(), Math.max(1, canvas.getSize().x),
						Math.max(1, canvas.getSize().y));
				GC gc = new GC(image);
				try {
					// print returns false where the platform cannot paint the control into a GC;
					// shot then stays null and the check below fails.
					if (canvas.print(gc)) {
						shot[0] = image.getImageData();
					}
				} finally {
					gc.dispose();
					// Both are disposed on the UI thread after the pixel data has been copied out.
					image.dispose();
				}
			}
		});
		check(getDescription() + ": the diagram does not paint", shot[0] != null);
		if (expected != null) {
			ImageData want = new ImageData(ResourcesPlugin.getWorkspace().getRoot().getProject(SETUP_PROJECT)
					.getFile(prepareTestFile(expected)).getLocation().toOSString());
			// Sizes are compared first so that the loops stay inside both images.
			check(want.width == shot[0].width && want.height == shot[0].height);
			for (int y = 0; y < want.height; y++) {
				for (int x = 0; x < want.width; x++) {
					// Pixels are compared as RGB through each image's own palette, so the expected
					// file and the shot match even when their pixel formats differ; the first
					// differing pixel fails the test.
					check(want.palette.getRGB(want.getPixel(x, y)).equals(shot[0].palette.getRGB(shot[0].getPixel(x, y))));
				}
			}
		}
	}

	/**
	 * Records a failure on another thread; it fails the test when the test ends.
	 */
	protected void recordFailure(Throwable t) {
		// Later failures are dropped, so the one reported is the first.
		if (failure == null) {
			failure = t;
		}
	}
}
