/*
 * Hosts a DiagramCanvas inside an Eclipse editor part and wires it to the workbench. init
 * registers the editor on two preference stores. createPartControl builds the canvas, installs a
 * selection provider, subscribes to the selection-changed bus and schedules a background load job
 * for the file. Preference changes, switch updates, filter script changes and refresh all end in
 * diagram.startLayout with different flags, while diagram selection events are forwarded to the
 * site's selection provider. Most methods tolerate a null diagram, since creation can fail or
 * relinquishDiagram can clear it.
 */
package com.renretro.structureviews.ui;

import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.DiagramEventListener;
import com.renretro.core.events.EventBus;
import com.renretro.core.util.AbstractEditor;
import com.renretro.core.util.PersistenceException;
import com.renretro.figures.common.selection.Selection;
import com.renretro.filters.common.text.IParsingTrace;
import com.renretro.filters.api.ui.FilterScriptHolder;
import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.util.Log;
import com.renretro.model.common.util.Unobfuscated;
import com.renretro.structureviews.Activator;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.DiagramSelectionEvent;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.diagram.util.DiagramNavigationLocation;
import com.renretro.structureviews.io.DiagramSaveOperation;
import com.renretro.structureviews.io.StringDecoder;
import com.renretro.structureviews.io.StructureViewLoadJob;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.INavigationLocationProvider;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The main editor for structure views.
 * 
 * Hosts an instance of the {@link DiagramCanvas}.
 * 
 */
public class DiagramEditor extends AbstractEditor implements
		INavigationLocationProvider, IPropertyChangeListener, Unobfuscated,
		DiagramEventListener, FilterScriptHolder {

	/** creation time, used as the id of this editor */
	private final Long creationTime = System.currentTimeMillis();

	/** the diagram shown by this editor */
	private DiagramCanvas diagram;

	/** whether the user locked the diagram against changes */
	private boolean locked;

	/**
	 * Locks the diagram against changes, or unlocks it.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * @return whether the user locked the diagram against changes.
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * A locked diagram is read-only too.
	 */
	@Override
	public boolean isReadOnly() {
		// Combines the user lock with the base editor's own read-only state, so unlocking never
		// overrides a read-only base.
		return locked || super.isReadOnly();
	}

	public String getTitleToolTip() {
		return StringDecoder.decode("")
				+ super.getTitleToolTip();
	}

	/**
	 * Sets a new script.
	 * 
	 * @return the parsing trace, or null if there is no diagram.
	 */
	public IParsingTrace setFilterScript(String s) {
		if (diagram == null) {
			return null;
		}
		// The old script is captured before applying so the editor is marked dirty only when the
		// stored script actually changes; reapplying identical text leaves the dirty state alone.
		String oldScript = diagram.rootFigure.getFilterScript();

		IParsingTrace t = diagram.rootFigure
				.applyFilterScript(s);

		// Layout reruns only when the parse reports changed bindings; a script change without
		// binding changes just updates the stored script.
		if (t.haveBindingsChanged()) {
			diagram.startLayout(false, false, false, new NullProgressMonitor());
		}

		if (!diagram.rootFigure.getFilterScript().equals(oldScript)) {
			setDirty();
		}

		return t;
	}

	public void switchValuesUpdated() {
		if (diagram == null) {
			return;
		}
		// The field can still reference a canvas whose widget is disposed, so both null and
		// disposed are checked before relayout.
		if (diagram.isDisposed()) {
			return;
		}

		diagram.startLayout(false, false, false, null);
	}

	/**
	 * Drops the reference without disposing the canvas; afterwards the null-guarded methods do
	 * nothing and getFilterScript returns an empty string.
	 */
	public void relinquishDiagram() {
		diagram = null;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			// Reader mode skips saving entirely, including the base doSave.
			if (isReader()) {
				return;
			}
			DiagramSaveOperation op = new DiagramSaveOperation(this.diagram,
					diagram.getFile());
			// The diagram is written first; super.doSave runs only if no PersistenceException was
			// thrown, otherwise an error dialog is shown.
			op.run(monitor);
			super.doSave(monitor);
		} catch (PersistenceException p) {
			MessageDialog.openError(getSite().getShell(), DiagramMessages
					.get(""), StringDecoder.decode("") + diagram.getFile().getFullPath()
					+ DiagramMessages.get("")
					+ p.getMessage());
		}
	}

	public Object getId() {
		// The creation time is fixed at field initialization, so the id stays the same for the
		// editor's lifetime.
		return creationTime;
	}

	public void propertyChange(PropertyChangeEvent event) {
		// A change with no property name, or with either excluded name, is ignored; any other
		// change in either registered store relays out a live diagram.
		if (event.getProperty() == null) {
			return;
		}

		if ("".equals(event.getProperty())) {
			return;
		}

		if ("".equals(event.getProperty())) {
			return;
		}

		if (diagram == null) {
			return;
		}
		if (diagram.isDisposed()) {
			return;
		}
		diagram.startLayout(false, false, false, null);
	}

	public IContentOutlinePage getOutlinePage() {
		return new StructureOutlinePage(diagram);
	}

	public static void redrawAllDiagramEditors() {
		try {
			IEditorReference[] editorReferences = Activator.getDefault()
					.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.getEditorReferences();
			// Only editors with the matching id are cast; getEditor(false) does not restore
			// editors and returns null for those not yet instantiated.
			for (int i = 0; i < editorReferences.length; i++) {
				if (!editorReferences[i].getId().equals("")) {
					continue;
				}
				DiagramEditor diagramEditor = (DiagramEditor) editorReferences[i]
						.getEditor(false);

				// the editor may not be instantiated yet, or hold no diagram
				if (diagramEditor == null || diagramEditor.getDiagram() == null) {
					continue;
				}
				diagramEditor.getDiagram().refreshAll();
			}
		} catch (Exception e) {
			Log.error(e, StringDecoder.decode(""), 122);
		}
	}

	/**
	 * Twice the diagram's redraw delay, kept between 500 and 5000 ms.
	 */
	public long getRefreshDelay() {
		if (diagram == null) {
			return 1000;
		}
		long i;
		// Multiplying by 2L keeps the arithmetic in long. Example: a redraw delay of 100 gives
		// 200, raised to 500; 1200 gives 2400, returned as is; 3000 gives 6000, capped at 5000.
		// Without a diagram the delay is 1000.
		i = diagram.getRedrawDelay() * 2L;
		if (i < 500) {
			return 500;
		}
		if (i > 5000) {
			return 5000L;
		}
		return i;
	}

	/**
	 * Reflects a selected diagram member in the selection provider of this
	 * editor.
	 */
	public void eventHappened(final DiagramEvent event, EventBus bus) {
		if (diagram == null) {
			return;
		}
		if (diagram.isDisposed()) {
			return;
		}
		// The update is queued with asyncExec on the canvas's display; the disposed check repeats
		// inside because the canvas can be disposed before the runnable runs.
		diagram.getDisplay().asyncExec(new Runnable() {

			public void run() {
				// A single selection of an IDE-navigable member is published as a Java element;
				// other selection kinds clear the provider, while a non-navigable single member
				// leaves the previous selection in place.
				if (!diagram.isDisposed()
						&& ((DiagramSelectionEvent) event).selection.getKind() == Selection.SINGLE) {
					IModelMember modelMember = ((DiagramSelectionEvent) event).selection
							.getMember();
					if (!modelMember.isIDENavigable()) {
						return;
					}
					IMember iMember = JavaElementUtil.toJavaElement(modelMember);
					getSite().getSelectionProvider().setSelection(
							new StructuredSelection(iMember));
				} else {
					// this will effectively clear old selection
					getSite().getSelectionProvider().setSelection(
							StructuredSelection.EMPTY);
				}
			}

		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter) {
		// The outline is offered only while a diagram exists, and each request builds a new page.
		if (adapter.equals(IContentOutlinePage.class) && diagram != null) {
			return getOutlinePage();
		}
		return super.getAdapter(adapter);
	}

	public void doSaveAs() {
		try {
			if (isReader()) {
				return;
			}

			SaveAsDialog dialog = new SaveAsDialog(getSite().getShell());

			dialog.setOriginalFile(diagram.getFile());
			dialog.open();
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			// A cancelled dialog gives no result or a non-OK code; both return before anything is
			// written.
			if (dialog.getResult() == null) {
				return;
			}
			if (dialog.getReturnCode() != Window.OK) {
				return;
			}
			IFile file = root.getFile(dialog.getResult());

			DiagramSaveOperation op = new DiagramSaveOperation(this.diagram,
					file);
			op.run(new NullProgressMonitor());
			// Canvas and editor input switch to the new file only after the write succeeds, so a
			// PersistenceException leaves them on the original file.
			diagram.setFile(file);
			updateInput(file);

		} catch (PersistenceException p) {
			Log.error(p, DiagramMessages.get(""), 95);
		}
	}

	protected void refresh() {
		if (diagram == null) {
			return;
		}
		// Unlike the other relayout calls, refresh passes true as the first flag.
		diagram.startLayout(true, false, false, null);
	}

	public void createPartControl(Composite parent) {
		// If checkParent rejects the parent nothing is built; missing prerequisites show a message
		// instead of a diagram.
		if (!checkParent(parent)) {
			return;
		}
		try {
			if (!hasPrerequisites(parent)) {
				showMessage(parent, StringDecoder.decode(""));
				return;
			}

			IFile file = ((FileEditorInput) getEditorInput()).getFile();
			try {
				// Failures building the canvas or registering listeners are logged and shown in a
				// dialog, and the method returns before any load job is scheduled.
				diagram = new DiagramCanvas(parent, this);
				
				diagram.setFile(file);
				setPartName(file.getName());

				getSite().setSelectionProvider(new DiagramSelectionProvider());

				EventBus.SELECTION_CHANGED.addListener(this);
			} catch (Exception e) {
				Log.error(e, DiagramMessages.get(""), 121);
				MessageDialog.openError(getSite().getShell(), StringDecoder
						.decode(""), DiagramMessages
						.get("")
						+ e.getMessage());
				return;
			}
			// Loading runs in a background job only after the canvas, selection provider and bus
			// listener are in place.
			Job load = new StructureViewLoadJob(diagram, file);
			load.schedule();
		} catch (RuntimeException e) {
			// A RuntimeException outside the inner block, such as a non-file editor input,
			// disposes any canvas and shows red read-only text with the file path, message and
			// exception class instead.
			if (diagram != null) {
				diagram.dispose();
			}
			diagram = null;
			Text t = new Text(parent, SWT.MULTI | SWT.READ_ONLY);
			t.setForeground(SWTResourceManager.getColor(221, 0, 0));
			t
					.setText(StringDecoder
							.decode("")
							+ ((FileEditorInput) getEditorInput()).getFile()
									.getFullPath().toOSString()
							+ DiagramMessages.get("")
							+ e.getMessage()
							+ StringDecoder.decode("")
							+ e.getClass().getName()
							+ DiagramMessages.get("")
							+ StringDecoder.decode("")
							+ DiagramMessages.get("")
							+ StringDecoder.decode(""));
			Log.error(e, DiagramMessages.get(""), 222);
		}
	}

	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Site and input are set before listener registration; dispose removes the editor from
		// both stores registered here.
		setSite(site);
		setInput(input);
		Activator.getDefault().getPreferenceStore()
				.addPropertyChangeListener(this);
		com.renretro.filters.api.Activator.getDefault().getPreferenceStore().addPropertyChangeListener(this);
	}

	public void setFocus() {
		if (diagram != null) {
			diagram.setFocus();
		}
		// Posted on every focus, carrying the current diagram, which may be null.
		EventBus.activated.post(new DiagramEvent(this, diagram));
	}

	public INavigationLocation createNavigationLocation() {
		if (diagram == null) {
			return null;
		}
		// Captures the current viewport; without a diagram no location is created.
		return new DiagramNavigationLocation(this, diagram.getViewport());
	}

	public DiagramCanvas getDiagram() {
		return diagram;
	}

	public void dispose() {
		// Done first and outside the try so selection events stop even if later cleanup throws;
		// RuntimeExceptions in the remaining steps are swallowed so super.dispose always runs.
		EventBus.SELECTION_CHANGED.removeListener(this);
		try {
			if (diagram != null) {
				// The canvas leaves the page's selection service before it is disposed.
				getSite().getPage().removeSelectionListener(diagram);
			}
			Activator.getDefault().getPreferenceStore()
					.removePropertyChangeListener(this);
			if (diagram != null) {
				diagram.dispose();
			}
			com.renretro.filters.api.Activator.getDefault().getPreferenceStore()
					.removePropertyChangeListener(this);
		} catch (RuntimeException e) {
			// the part is disposed regardless
		}
		super.dispose();
	}

	public INavigationLocation createEmptyNavigationLocation() {
		if (diagram == null) {
			return null;
		}
		return new DiagramNavigationLocation(this, diagram.getViewport());
	}

	public String getFilterScript() {
		
		if (diagram == null) {
			return "";
		}
		// A null script on the root figure is replaced by a decoded default rather than returned
		// as null.
		if (diagram.rootFigure.getFilterScript() == null) {
			return StringDecoder.decode("");
		}
		
		return diagram.rootFigure.getFilterScript();
	}
}
