/*
 * Turns a path inside an installed bundle into a java.io.File. It looks the bundle up by id, finds
 * the entry with FileLocator and converts it to a file URL; this conversion extracts the entry to
 * disk when needed.
 */
package com.renretro.core.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Access to the files that ship in a bundle.
 */
public final class PluginFiles {

	private PluginFiles() {
	}

	/**
	 * @return the file at the path in the bundle, extracted to the file system if needed
	 * @throws FileNotFoundException if the bundle or the file is not there
	 */
	public static File getFile(String bundleId, IPath path) throws IOException {
		Bundle bundle = Platform.getBundle(bundleId);
		URL url = bundle == null ? null : FileLocator.find(bundle, path, null);
		// A missing bundle and a missing entry end the same way, with the bundle id and the path
		// in the message.
		if (url == null) {
			throw new FileNotFoundException(bundleId + '/' + path);
		}
		return new File(FileLocator.toFileURL(url).getPath());
	}
}
