/*
 * Checks that a diagram saved into a workspace project can be reopened by project name plus
 * project-relative path. The test builds a unique file path under TempProject/temp and writes the
 * diagram file there. It then opens an editor from the file's project and relative path and
 * asserts that the loaded model contains no figures.
 */
package com.renretro.structureviews.tests;

import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.io.DiagramXmlWriter;
import com.renretro.structureviews.render.DiagramPrinter;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ProjectRelativePathTest extends StructureViewTestBase {
	/** {@inheritDoc} */ @Override
	public String getTestName() {
		return DiagramFigureList.decodeString("");
	}

	public void testProjectRelativePath() throws Exception {
		typesOf(DiagramPrinter.decodeText(""));
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		// The name starts with the current time in milliseconds, so each run targets a new file
		// rather than one left by an earlier run.
		String filename=
				System.currentTimeMillis()+
				DiagramFigureList.decodeString("")+
				"";
		// Joining with File.separator and parsing with fromOSString keeps the path valid on any
		// platform; its first segment is taken as the project.
		IPath path= Path.fromOSString("TempProject"+File.separator+"temp"+File.separator+filename);
		IFile diagramFile= workspace.getRoot().getFile(path);

		DiagramXmlWriter.saveDiagramFile(diagramFile);

		// The editor is located by project name and a path relative to that project, not by the
		// full workspace path.
		DiagramCanvas canvas= openDiagramEditor(diagramFile.getProject().getName(), diagramFile.getProjectRelativePath().toString());
		assertTrue(canvas.getDiagramModel().count() == 0);
	}
}
