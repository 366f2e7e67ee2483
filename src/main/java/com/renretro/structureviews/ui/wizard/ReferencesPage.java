/*
 * Adds the references step of the new-diagram wizard: two checkboxes choose whether outgoing and
 * incoming references of the chosen type are gathered. createInputArea builds the boxes and seeds
 * them from the preference store. The wizard reads them when it collects types, and
 * savePreferences stores them again at finish.
 */
package com.renretro.structureviews.ui.wizard;

import com.renretro.structureviews.Activator;
import com.renretro.structureviews.io.DiagramExporter;
import com.renretro.structureviews.io.StringCodec;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ReferencesPage extends TypeSelectionPage {

	private Button outgoingButton;
	private Button incomingButton;

	public ReferencesPage() {
		// Hands the REFERENCES mode to the shared type-selection base page.
		super(PopulationMode.REFERENCES);
		setTitle(StringCodec.decodeString(""));
	}

	/**
	 * Writes both choices under the same keys createInputArea reads, so the next wizard run
	 * reopens with them; the buttons must still exist.
	 */
	public void savePreferences() {
		Activator.getDefault().getPreferenceStore().setValue("includeIncoming", incomingButton.getSelection());
		Activator.getDefault().getPreferenceStore().setValue("includeOutgoing", outgoingButton.getSelection());
	}

	public boolean includeIncoming() {
		return incomingButton.getSelection();
	}

	public boolean includeOutgoing() {
		return outgoingButton.getSelection();
	}

	/**
	 * Uses the same layout as the hierarchy page: each checkbox spans two grid columns, and empty
	 * Labels fill single cells as spacers.
	 */
	@Override
	void createInputArea(Composite composite) {
		outgoingButton = new Button(composite, SWT.CHECK);
		GridData outgoingGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		outgoingButton.setLayoutData(outgoingGridData);
		outgoingButton.setText(DiagramExporter.decodeString(""));
		new Label(composite, SWT.NONE);
		incomingButton = new Button(composite, SWT.CHECK);
		GridData incomingGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		incomingButton.setLayoutData(incomingGridData);
		incomingButton.setText(StringCodec.decodeString(""));
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		// The stored values are applied only after both buttons are created. Keys never saved read
		// as false unless a default is registered.
		incomingButton.setSelection(Activator.getDefault().getPreferenceStore().getBoolean("includeIncoming"));
		outgoingButton.setSelection(Activator.getDefault().getPreferenceStore().getBoolean("includeOutgoing"));
	}

}
