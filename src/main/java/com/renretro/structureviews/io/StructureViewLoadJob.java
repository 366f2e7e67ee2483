/*
 * Reads a saved structure view diagram, an XML document whose diagram element holds one child per
 * type box with project, class name and x/y location, and rebuilds it on a DiagramCanvas as an
 * Eclipse background job. run parses the file with readRootElement, then readDocument checks the
 * version attribute, sets the title, applies any filter script and creates every box through
 * loadElements. After that, run starts layout, queues a view update on the display thread and
 * posts a DiagramEvent. Cancellation surfaces as LoadCancelledException and closes the editor;
 * other failures are logged, close the editor and return an error status. The static
 * loadModelTypes and loadElementSet read the same file without touching any canvas.
 */
package com.renretro.structureviews.io;

import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.EventBus;
import com.renretro.core.util.PersistenceException;
import com.renretro.core.util.Trace;
import com.renretro.core.util.XmlElement;
import com.renretro.core.util.XmlUtil;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.Activator;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.TypePosition;
import com.renretro.structureviews.diagram.util.DiagramUtilLabels;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;

/**
 * Job that loads a structure view diagram from its file.
 */
public class StructureViewLoadJob extends Job {
	/**
	 * Both fields are set once by the constructor; the job reads this file and fills that canvas.
	 */
	private final IFile file;
	private final DiagramCanvas diagram;

	@Override
	public IStatus run(final IProgressMonitor monitor) {
		try {
			// The task name is a decoded label followed by the file name.
			monitor.setTaskName(DiagramUtilLabels.decodeString("") + file.getName());
			final XmlElement root = readRootElement(file);
			readDocument(root, monitor);

			// This check comes after every box has been created; if the view closed in the
			// meantime, layout, the view update and the event are skipped and the job reports
			// cancellation.
			if (diagram.isDisposed()) {
				// diagram view was closed, abort loading
				monitor.done();
				return Status.CANCEL_STATUS;
			}

			diagram.startLayout(false, false, true, monitor);
			// updateView works on widgets, so it is queued on the display thread instead of
			// running in this job thread.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					diagram.updateView(true);
				}
			});
			// Listeners are notified only after a complete, successful load.
			EventBus.instance.post(new DiagramEvent(this, diagram));
			return Status.OK_STATUS;
		}
		catch (LoadCancelledException e) {
			// loadElements throws this when the monitor is cancelled; the editor holding the
			// partly built diagram is closed.
			diagram.closeEditor2();
			return Status.CANCEL_STATUS;
		}
		catch (Exception e) {
			// The log entry names the file, the exception class and its message; the returned
			// status also carries the exception itself.
			Log.error(e, DiagramXmlWriter.decodeString("") + file.getName()
					+ DiagramUtilLabels.decodeString("") + e.getClass().getName()
					+ DiagramXmlWriter.decodeString("") + e.getMessage(), 128);
			diagram.closeEditor2();
			final String message = DiagramUtilLabels.decodeString("") + e.getMessage();
			return new Status(IStatus.ERROR, Activator.PLUGIN_ID, IStatus.ERROR, message, e);
		}
		finally {
			// Runs on every exit path, including the disposed-view return that has already called
			// done.
			monitor.done();
		}
	}

	/**
	 * Loads the model types without presentation information from the diagram file.
	 * 
	 * @param file
	 *            the file of the diagram that should be loaded.
	 */
	public static List<IModelType> loadModelTypes(final IFile file) {
		// Types that cannot be resolved are skipped, and any read or parse failure is logged, so
		// callers get the types found so far, possibly none, instead of an exception.
		final List<IModelType> types = new ArrayList<IModelType>();
		try {
			XmlElement rootElement = readRootElement(file);
			// Only children with the class key are read, and their locations are ignored.
			for (XmlElement boxElement : rootElement.getChildren(DiagramXmlWriter.classKey)) {
				String className = boxElement.getAttribute(DiagramXmlWriter.classNameKey);
				IModelType mType = JavaElementUtil.findType(boxElement.getAttribute(DiagramXmlWriter.projectKey), className);
				if (mType != null) {
					types.add(mType);
				}
			}
		}
		catch (Exception e) {
			Log.error(e, DiagramXmlWriter.decodeString(""), 129);
		}
		return types;
	}

	private void readDocument(XmlElement root, IProgressMonitor progress) {
		final String version = root.getAttribute(DiagramXmlWriter.versionKey);
		if (!isSupportedVersion(version)) {
			// This exception is not a LoadCancelledException, so run's generic catch turns an
			// unsupported version into an error status.
			throw new PersistenceException(DiagramUtilLabels.decodeString("") + version, null);
		}
		// The title comes from a root attribute if there is one, otherwise from the trimmed text
		// of a child element; with neither, the current title is kept.
		final String title = root.getAttribute("");
		if (title != null) {
			diagram.rootFigure.setTitle(title);
		}
		else {
			XmlElement meta = root.getChild("");
			if (meta != null) {
				String text = meta.getText();
				if (text != null) {
					diagram.rootFigure.setTitle(text.trim());
				}
			}
		}
		// The filter script is applied before any box is created.
		final XmlElement filterScript = root.getChild(DiagramXmlWriter.filterScriptKey);
		if (filterScript != null) {
			diagram.rootFigure.applyFilterScript(filterScript.getText());
		}
		loadElements(root, progress);

	}

	/**
	 * Parses the file with the shared DocumentBuilderFactory and wraps the first element with the
	 * diagram tag, wherever it sits in the tree, since getElementsByTagName searches all
	 * descendants; read and parse failures propagate to the caller.
	 */
	public static XmlElement readRootElement(final IFile file) throws Exception {
		// The force flag lets the contents be read even when the resource is out of sync with the
		// file system; the finally block closes the stream even when parsing throws.
		InputStream inputStream = file.getContents(true);
		try {
			Document doc = XmlUtil.documentBuilderFactory.newDocumentBuilder().parse(inputStream);
			return XmlUtil.toElement(doc.getElementsByTagName(DiagramXmlWriter.diagramKey).item(0));
		}
		finally {
			inputStream.close();
		}

	}

	public static Set<TypePosition> loadElementSet(IFile file) {
		// Unlike loadModelTypes, entries are added whether or not the type was found; an exception
		// while reading a location ends the loop, and after logging only the elements read before
		// it are returned.
		final Set<TypePosition> elements = new HashSet<TypePosition>();
		try {
			final XmlElement rootElement = readRootElement(file);
			for (final XmlElement boxElement : rootElement.getChildren(DiagramXmlWriter.classKey)) {
				final String className = boxElement.getAttribute(DiagramXmlWriter.classNameKey);
				final IModelType mtype = JavaElementUtil.findType(boxElement.getAttribute(DiagramXmlWriter.projectKey),
						className);
				final int x = boxElement.getIntAttribute(DiagramXmlWriter.xLocationKey);
				final int y = boxElement.getIntAttribute(DiagramXmlWriter.yLocationKey);
				elements.add(new TypePosition(mtype, new Point2(x, y)));
			}
		}
		catch (Exception e) {
			Log.error(e, DiagramXmlWriter.decodeString(""), 244);
		}
		return elements;
	}

	public StructureViewLoadJob(final DiagramCanvas diagram, final IFile file) {
		// The job name is a decoded label; the file is read only when the job runs.
		super(DiagramUtilLabels.decodeString(""));
		this.diagram = diagram;
		this.file = file;
		Trace.log(DiagramXmlWriter.decodeString(""));
	}

	/**
	 * A version must split into at least three parts on a decoded separator; shorter ones are
	 * logged and rejected. An exact match with the plugin's current version passes. Otherwise the
	 * first three parts are rejoined and compared against a fixed list of accepted strings, and
	 * anything else is rejected.
	 */
	private static boolean isSupportedVersion(String version) {
		String[] parts = version.split(DiagramUtilLabels.decodeString(""));
		if (parts.length < 3) {
			Log.error(DiagramXmlWriter.decodeString("") + version, 75);
			return false;
		}
		if (Activator.getDefault().getCurrentVersion().equals(version)) {
			return true;
		}

		if (version.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}

		// Only parts 0 to 2 are used, so a four-part version is cut to its first three parts and
		// any trailing part does not affect the match.
		String majorMinorVersion = new StringBuilder().append(parts[0]).append(DiagramXmlWriter.decodeString("")).append(parts[1]).append(DiagramUtilLabels.decodeString("")).append(parts[2]).toString();
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}

		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramXmlWriter.decodeString(""))) {
			return true;
		}
		if (majorMinorVersion.equals(DiagramUtilLabels.decodeString(""))) {
			return true;
		}
		return false;
	}

	private void loadElements(XmlElement root, IProgressMonitor monitor) {
		final List<XmlElement> boxes = root.getChildren(DiagramXmlWriter.classKey);
		// Progress is counted in boxes: beginTask gets the box count, and each created box reports
		// one unit.
		monitor.beginTask(DiagramXmlWriter.decodeString(""), boxes.size());
		int index = 0;
		// The model object's monitor is held for the whole loop, so other code synchronizing on
		// the same model waits until every box is created or the load is cancelled.
		synchronized (diagram.getDiagramModel()) {
			for (XmlElement boxElement : boxes) {
				final String className = boxElement.getAttribute(DiagramXmlWriter.classNameKey);
				final String projectName = boxElement.getAttribute(DiagramXmlWriter.projectKey);
				int x = 0;
				int y = 0;
				// A missing or malformed coordinate is logged and the box is still created, with 0
				// for any coordinate not read; for example, if x parses and y fails, the box is
				// placed at (x, 0).
				try {
					x = boxElement.getIntAttribute(DiagramXmlWriter.xLocationKey);
					y = boxElement.getIntAttribute(DiagramXmlWriter.yLocationKey);
				}
				catch (RuntimeException e) {
					Log.error(DiagramUtilLabels.decodeString("") + className, 76);
				}
				// Cancellation is checked once per box, after its coordinates are read and before
				// it is created, so boxes already created stay in the model when the exception
				// leaves.
				if (monitor.isCanceled()) {
					throw new LoadCancelledException();
				}

				// index is incremented before it is printed, so the subtask shows a 1-based
				// position, then the total, then the class name.
				monitor.subTask(DiagramXmlWriter.decodeString("") + ++index + DiagramUtilLabels.decodeString("")
						+ boxes.size() + DiagramXmlWriter.decodeString("") + className);
				diagram.createBox(JavaElementUtil.findType(projectName, className), new Point2(x, y));
				monitor.worked(1);
			}
		}

	}

}
