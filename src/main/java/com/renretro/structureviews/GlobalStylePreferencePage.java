/*
 * Builds the look-and-feel page: two checkboxes, two radio groups of two choices each, and a font
 * picker. Each control is bound to a key declared in Activator. There is no constructor, so the
 * default FieldEditorPreferencePage layout is used instead of the GRID style of the other pages.
 */
package com.renretro.structureviews;

import com.renretro.model.common.util.Unobfuscated;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.io.LoadCancelledException;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for overall look and feel. Uses the FieldEditor pattern.
 */
public class GlobalStylePreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage, Unobfuscated {
	@Override
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor(
			Activator.HIDE_INTERNAL_CALL_LINES_KEY, LoadCancelledException.decodeString(""), getFieldEditorParent()));
		addField(new BooleanFieldEditor(
			Activator.HIDE_INTERNAL_METHOD_LINES_KEY,
			DiagramMessages.decodeString(""),
			getFieldEditorParent()));
		// Each row is {label, value}; the value of the chosen row is stored under
		// SIGNATURE_FORMAT_KEY, and true draws the choices inside a group box.
		addField(new RadioGroupFieldEditor(
			Activator.SIGNATURE_FORMAT_KEY,
			LoadCancelledException.decodeString(""), 2,
			new String[][] {
					{ DiagramMessages.decodeString(""),
							LoadCancelledException.decodeString("") },
					{ DiagramMessages.decodeString(""),
							LoadCancelledException.decodeString("") } },
			getFieldEditorParent(), true));
		// The same {label, value} row layout, stored under MEMBER_ORDER_KEY.
		addField(new RadioGroupFieldEditor(
			Activator.MEMBER_ORDER_KEY,
			DiagramMessages.decodeString(""), 2,
			new String[][] {{ LoadCancelledException.decodeString(""),
							DiagramMessages.decodeString("") },
					{ LoadCancelledException.decodeString(""),
							DiagramMessages.decodeString("") } },
			getFieldEditorParent(), true));
		// Stores the chosen font as a FontData string under FONT_DATA_KEY, which
		// Activator.getFontData reads back.
		addField(new FontFieldEditor(
			Activator.FONT_DATA_KEY,
			LoadCancelledException.decodeString(""),
			DiagramMessages.decodeString(""),
			getFieldEditorParent()));
	}
	
	@Override
	public void init(IWorkbench workbench) {
		// Uses the activator's store, whose override registers the defaults before the editors
		// load.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}
}
