/*
 * Opens a diagram from a prepared test file in the editor and reloads it, passing a null name so
 * that reloadDiagram saves the copy under a path built only from the file's own segments.
 */
package com.renretro.structureviews.tests;

import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.diagram.util.DiagramUtilLabels;

public class DiagramTypeTest extends StructureViewTestBase {

	public void testReloadDiagram() throws Exception {
		prepareTestFile(DiagramFigureList.decodeString(EMPTY_TEXT));
		DiagramCanvas canvas = openDiagramEditor(EMPTY_TEXT, prepareTestFile(DiagramUtilLabels.decodeString(EMPTY_TEXT)));
		reloadDiagram(canvas, null);
	}

	public String getTestFolder() {
		return DiagramFigureList.decodeString(EMPTY_TEXT);
	}
}
