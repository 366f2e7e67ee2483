/*
 * Checks that a file read from the plugin refers only to things that resolve: each resource path
 * found after one key must exist in a bundle, and each class name found after a second key must
 * load. Both scans walk the same content string with indexOf, cut a substring from just past the
 * match to an end marker, and resume searching from the start of that cut.
 */
package com.renretro.structureviews.tests;

import com.renretro.core.util.PluginFiles;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.diagram.util.DiagramUtilLabels;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class BundleResourceTest extends StructureViewTestBase {

	public String getTestFolder() {
		return DiagramUtilLabels.decodeString(EMPTY_TEXT);
	}

	public void testBundleResources() throws Exception {
		// The file must exist before its whole content is read, because both scans below work on
		// this single string.
		File resourceFile = PluginFiles.getFile(EMPTY_TEXT, new Path(DiagramMessages.decodeString(EMPTY_TEXT)));
		check(resourceFile.exists());
		String content = readFile(resourceFile);
		
		prepareTestFile(DiagramUtilLabels.decodeString(EMPTY_TEXT));
		String keyToFind = DiagramUtilLabels.decodeString(EMPTY_TEXT);
		String valueBefore = DiagramMessages.decodeString(EMPTY_TEXT);

		// check that each referenced resource exists in the bundle
		
		final String endMarker = DiagramUtilLabels.decodeString(EMPTY_TEXT);

		int pos = 0;
		while (content.indexOf(keyToFind, pos) >= 0) {
			int start = content.indexOf(keyToFind, pos);
			// The cut begins valueBefore.length() characters past the match, so the path is taken
			// from the text that follows that prefix.
			start += valueBefore.length();
			int end = content.indexOf(endMarker, start);

			String resourcePath = content.substring(start, end);
			
			IPath path = new Path(resourcePath);
			URL r = FileLocator.find(Platform.getBundle(EMPTY_TEXT), path, null);
			File f = null;
			try {
				// FileLocator.toFileURL turns the bundle URL into a local file URL. A
				// RuntimeException here is logged with the URL and leaves f null, so the check
				// below fails for that path.
				f = new File(FileLocator.toFileURL(r).getFile());
			} catch (RuntimeException e) {
				Log.error(DiagramMessages.decodeString(EMPTY_TEXT)+r, 81);
			}
			check(resourcePath, f != null && f.exists());
			
			// The next search resumes from start, the offset where this cut began.
			pos = start;
		}
		// check that each referenced class can be loaded
		
		prepareTestFile(DiagramUtilLabels.decodeString(EMPTY_TEXT));
		keyToFind = DiagramUtilLabels.decodeString(EMPTY_TEXT);
		pos = 0;
		valueBefore = DiagramMessages.decodeString(EMPTY_TEXT);
		while (content.indexOf(keyToFind, pos) >= 0) {
			int start = content.indexOf(keyToFind, pos);
			start += valueBefore.length();
			int end = content.indexOf(DiagramUtilLabels.decodeString(EMPTY_TEXT), start);

			String fullPath = content.substring(start, end);
			// Class.forName throws ClassNotFoundException for a name that cannot be loaded, and
			// the throws clause lets that fail the test.
			Class.forName(fullPath);

			pos = start;
		}
	}
}
