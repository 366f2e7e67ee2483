/*
 * Preference page that edits the default diagram location, a workspace path stored under
 * Activator.DEFAULT_DIAGRAM_LOCATION. The text field is read-only, so the value changes only
 * through the button. The button opens a NewFolderDialog that starts at the current folder, and
 * keeps the new path only if isValidDefaultDiagramFolder accepts it. That static check is public,
 * so other code can test a stored location with the same rule.
 */
package com.renretro.structureviews;

import com.renretro.model.common.util.Unobfuscated;
import com.renretro.structureviews.diagram.util.DiagramUtilLabels;
import com.renretro.structureviews.render.DiagramPrinter;
import com.renretro.structureviews.ui.NewFolderDialog;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DiagramDefaultLocationPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage, Unobfuscated {
	/**
	 * Assigned in createFieldEditors and read later by the button listener.
	 */
	private FolderFieldEditor folderEditor;
	
	// Exposes the protected text control so the page can make it read-only.
	private static class FolderFieldEditor extends StringFieldEditor {
		FolderFieldEditor(String name, String labelText, Composite parent) {
			super(name, labelText, parent);
		}
		
		@Override
		public Text getTextControl() {
			return super.getTextControl();
		}
	}
	
	public DiagramDefaultLocationPreferencePage() {
		// GRID lays the field editors out in a grid of shared columns.
		super(GRID);
	}
	
	@Override
	public void init(IWorkbench workbench) {
		// Uses the activator's store, so its defaults are in place before the field loads.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}
	
	@Override
	protected void createFieldEditors() {
		this.folderEditor = new FolderFieldEditor(Activator.DEFAULT_DIAGRAM_LOCATION, DiagramUtilLabels.decodeString(""),
				getFieldEditorParent());
		// Stops free typing of a path, so every value comes from the dialog and passes the
		// validity check.
		this.folderEditor.getTextControl().setEditable(false);
		addField(this.folderEditor);
		Button button = new Button(getFieldEditorParent(), SWT.NONE);
		button.setText(DiagramPrinter.decodeText(""));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selected) {
				String folderPathName = DiagramDefaultLocationPreferencePage.this.folderEditor.getStringValue();
				// The stored value is taken as a workspace path; if it is missing or names a file
				// rather than a container, the dialog starts at the workspace root.
				IResource existingContainer = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(folderPathName));
				IContainer container = ResourcesPlugin.getWorkspace().getRoot();
				if (existingContainer instanceof IContainer) {
					container = (IContainer) existingContainer;
				}
				NewFolderDialog newFolderDialog = new NewFolderDialog(getShell(), container.getFullPath().toOSString());
				newFolderDialog.open();
				String folderPathNameNew = newFolderDialog.getSelectedPath();
				// Null means the dialog gave no selection, and the field stays as it was.
				if (folderPathNameNew == null) {
					return;
				}
				// A selection that fails the check is dropped without a message, and the old value
				// stays.
				if (isValidDefaultDiagramFolder(folderPathNameNew)) {
					DiagramDefaultLocationPreferencePage.this.folderEditor.setStringValue(folderPathNameNew);
					return;
				}
			}
		});
	}
	
	/**
	 * The candidate must be non-null. It is accepted only if it is not blank and resolves to an
	 * accessible project or folder. For example "  " gives false, a file such as "/p/a.txt" gives
	 * false, and an open project "/p" gives true.
	 */
	public static boolean isValidDefaultDiagramFolder(String candidateDirectoryName) {
		if (candidateDirectoryName.trim().length() > 0) {
			IResource homeLocationResource = ResourcesPlugin.getWorkspace().getRoot()
					.findMember(new Path(candidateDirectoryName));
			if ((homeLocationResource != null)
					&& ((homeLocationResource.getType() == IResource.PROJECT) || (homeLocationResource
							.getType() == IResource.FOLDER))
					&& homeLocationResource.isAccessible()) {
				return true;
			}
		}
		return false;
	}
}
