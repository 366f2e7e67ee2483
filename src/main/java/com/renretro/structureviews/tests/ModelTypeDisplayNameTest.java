/*
 * Checks that a diagram reloads from a prepared file and that ModelTypeReference builds the
 * expected display names. The display-name test finds three types in a project and wraps them in
 * references. These vary an integer argument, a list of strings and the boolean passed to
 * createDisplayName, and each result is compared with an expected string.
 */
package com.renretro.structureviews.tests;

import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.members.ModelTypeReference;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.io.DiagramXmlWriter;
import com.renretro.structureviews.io.LoadCancelledException;

import java.util.ArrayList;
import java.util.Arrays;

public class ModelTypeDisplayNameTest extends StructureViewTestBase {

	public String getTestFolder() {
		return DiagramXmlWriter.decodeString(EMPTY_TEXT);
	}

	public void testReloadDiagram() throws Exception {
		prepareTestFile(LoadCancelledException.decodeString(EMPTY_TEXT));
		DiagramCanvas canvas = openDiagramEditor(EMPTY_TEXT, prepareTestFile(DiagramXmlWriter.decodeString(EMPTY_TEXT)));
		// A non-null name makes reloadDiagram append that name to the save path built from the
		// file's segments.
		reloadDiagram(canvas, LoadCancelledException.decodeString(EMPTY_TEXT));
	}

	/**
	 * Tests that new ModelTypeReferences create proper display names.
	 */
	public void testDisplayNames() {
		// findType looks up each type by name in the project, and type1 serves as the fourth
		// constructor argument of every reference below.
		IModelType type1 = JavaElementUtil.findType(EMPTY_TEXT, DiagramXmlWriter.decodeString(EMPTY_TEXT));
		IModelType type2 = JavaElementUtil.findType(EMPTY_TEXT, LoadCancelledException.decodeString(EMPTY_TEXT));
		IModelType type3 = JavaElementUtil.findType(EMPTY_TEXT, DiagramXmlWriter.decodeString(EMPTY_TEXT));
		
		// The second constructor argument takes the values 0, 1 and 2 with
		// createDisplayName(true), then 0 and 2 with false, so each pairing is checked against its
		// own expected name.
		ModelTypeReference ref1 = new ModelTypeReference(type1, 0, new ArrayList<String>(), type1, false);
		String displayName = ref1.createDisplayName(true);
		check(displayName.equals(LoadCancelledException.decodeString(EMPTY_TEXT)));
		
		ref1 = new ModelTypeReference(type1, 1, new ArrayList<String>(), type1, false);
		displayName = ref1.createDisplayName(true);
		check(displayName.equals(DiagramXmlWriter.decodeString(EMPTY_TEXT)));
		
		ref1 = new ModelTypeReference(type1, 2, new ArrayList<String>(), type1, false);
		displayName = ref1.createDisplayName(true);
		check(displayName.equals(LoadCancelledException.decodeString(EMPTY_TEXT)));
		
		ref1 = new ModelTypeReference(type1, 0, new ArrayList<String>(), type1, false);
		displayName = ref1.createDisplayName(false);
		check(displayName.equals(DiagramXmlWriter.decodeString(EMPTY_TEXT)));
		
		ref1 = new ModelTypeReference(type1, 2, new ArrayList<String>(), type1, false);
		displayName = ref1.createDisplayName(false);
		check(displayName.equals(LoadCancelledException.decodeString(EMPTY_TEXT)));

		// This reference wraps type2 with a one-entry string list while still passing type1, and
		// it is checked with both boolean settings.
		ModelTypeReference ref2 = new ModelTypeReference(type2, 0, Arrays.asList(new String[] {DiagramXmlWriter.decodeString(EMPTY_TEXT)}), type1, false);
		check(ref2.createDisplayName(true).equals(LoadCancelledException.decodeString(EMPTY_TEXT)));
		check(ref2.createDisplayName(false).equals(LoadCancelledException.decodeString(EMPTY_TEXT)));
	
		ref2 = new ModelTypeReference(type2, 0, Arrays.asList(new String[] {DiagramXmlWriter.decodeString(EMPTY_TEXT)}), type1, false);
		check(ref2.createDisplayName(false).equals(LoadCancelledException.decodeString(EMPTY_TEXT)));
		
		// Two-entry lists follow, once in each order, and each order is checked with a single
		// boolean setting.
		ref2 = new ModelTypeReference(type3, 0, Arrays.asList(new String[] {DiagramXmlWriter.decodeString(EMPTY_TEXT), LoadCancelledException.decodeString(EMPTY_TEXT)}), type1, false);
		check(ref2.createDisplayName(true).equals(DiagramXmlWriter.decodeString(EMPTY_TEXT)));
		
		ref2 = new ModelTypeReference(type3, 0, Arrays.asList(new String[] {LoadCancelledException.decodeString(EMPTY_TEXT), DiagramXmlWriter.decodeString(EMPTY_TEXT)}), type1, false);
		check(ref2.createDisplayName(false).equals(LoadCancelledException.decodeString(EMPTY_TEXT)));
	}
}
