/*
 * Opens diagram files of the TestSetupProject project in the editor and reloads each one.
 * openDiagramEditor checks that the file exists and waits until the diagram is ready.
 * reloadDiagram then starts a layout and saves a copy to the temp project.
 */
package com.renretro.structureviews.tests;

import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.DiagramLayers;
import com.renretro.structureviews.io.DiagramExporter;

public class SetupProjectTest extends StructureViewTestBase {

    public String getTestFolder() {
        return DiagramExporter.decodeString("");
    }

    public void testReloadAndSaveCopy() throws Exception {
        prepareTestFile(DiagramLayers.unscramble(""));

        DiagramCanvas canvas = openDiagramEditor("TestSetupProject", prepareTestFile(DiagramExporter.decodeString("")));
        // Passing a name adds it to the copy's save path, whereas the other tests pass null and
        // save under the file's segments alone.
        reloadDiagram(canvas, DiagramLayers.unscramble(""));
    }

    public void testReloadDiagram() throws Exception {

        DiagramCanvas canvas = openDiagramEditor("TestSetupProject", prepareTestFile(DiagramExporter.decodeString("")));
        reloadDiagram(canvas, null);
    }

    public void testReloadSecondDiagram() throws Exception {

        DiagramCanvas canvas = openDiagramEditor("TestSetupProject", prepareTestFile(DiagramLayers.unscramble("")));
        reloadDiagram(canvas, null);
    }

    public void testReloadThirdDiagram() throws Exception {

        DiagramCanvas canvas = openDiagramEditor("TestSetupProject", prepareTestFile(DiagramExporter.decodeString("")));
        reloadDiagram(canvas, null);
    }
}
