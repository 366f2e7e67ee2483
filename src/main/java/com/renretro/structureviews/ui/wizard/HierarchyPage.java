/*
 * Adds the hierarchy step of the new-diagram wizard: two checkboxes choose whether the supertypes
 * and subtypes of the chosen type are included. createInputArea builds the boxes and seeds them
 * from the plugin preference store. The wizard reads them through includeSupertypes and
 * includeSubtypes when it collects types, and savePreferences writes them back at finish, so a
 * later run starts with the last choice.
 */
package com.renretro.structureviews.ui.wizard;

import com.renretro.structureviews.Activator;
import com.renretro.structureviews.diagram.DiagramLayers;
import com.renretro.structureviews.diagram.util.DiagramUtilLabels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class HierarchyPage extends TypeSelectionPage {
	private Button supertypesButton;
	private Button subtypesButton;

	public HierarchyPage() {
		// Hands the HIERARCHY mode to the shared type-selection base page.
		super(PopulationMode.HIERARCHY);
		setTitle(DiagramLayers.decodeString(""));
	}

	/**
	 * Each checkbox spans two grid columns, and each empty Label fills one cell as a spacer,
	 * keeping the parent's grid aligned. The stored values are applied only after both buttons
	 * exist. A key that was never saved reads as false unless a default is registered, so both
	 * boxes can start unchecked on first use.
	 */
	@Override
	void createInputArea(Composite composite) {
		supertypesButton = new Button(composite, SWT.CHECK);
		GridData supertypesGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		supertypesButton.setLayoutData(supertypesGridData);
		supertypesButton.setText(DiagramLayers.decodeString(""));
		new Label(composite, SWT.NONE);
		subtypesButton = new Button(composite, SWT.CHECK);
		GridData subtypesGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		subtypesButton.setLayoutData(subtypesGridData);
		subtypesButton.setText(DiagramUtilLabels.decodeString(""));
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		supertypesButton.setSelection(Activator.getDefault().getPreferenceStore().getBoolean("includeSupertypes"));
		subtypesButton.setSelection(Activator.getDefault().getPreferenceStore().getBoolean("includeSubtypes"));
	}

	public boolean includeSupertypes() {
		return supertypesButton.getSelection();
	}

	public boolean includeSubtypes() {
		return subtypesButton.getSelection();
	}

	/**
	 * Called from the wizard's saveOptions during performFinish, while the buttons still exist;
	 * getSelection on a disposed SWT widget throws.
	 */
	public void savePreferences() {
		Activator.getDefault().getPreferenceStore().setValue("includeSupertypes", supertypesButton.getSelection());
		Activator.getDefault().getPreferenceStore().setValue("includeSubtypes", subtypesButton.getSelection());
	}
}
