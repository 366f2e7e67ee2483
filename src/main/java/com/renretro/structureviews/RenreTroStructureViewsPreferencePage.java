/*
 * Preference page with a single radio-group field of two choices. It uses the GRID layout and is
 * bound to the activator's preference store.
 */
package com.renretro.structureviews;

import com.renretro.model.common.util.Unobfuscated;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.render.DiagramPrinter;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class RenreTroStructureViewsPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage, Unobfuscated {
	public RenreTroStructureViewsPreferencePage() {
		super(GRID);
	}
	
	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}
	
	@Override
	protected void createFieldEditors() {
		// One column, so the two choices stack vertically; the chosen row's second entry is saved
		// under the field's key, and true puts the choices in a group box.
		addField(new RadioGroupFieldEditor("", DiagramPrinter.decodeText(""), 1,
				new String[][] {
						{ DiagramMessages.decodeString(""), DiagramPrinter.decodeText("") },
						{ DiagramMessages.decodeString(""), DiagramPrinter.decodeText("") } },
			getFieldEditorParent(), true));
	}
}
