/*
 * Keeps a single shared registry that maps bundle icon paths to image descriptors and images, both
 * cached in maps for the life of the object. getImage goes through getImageDescriptor, so a key
 * without an icon still gives the missing-image picture. All three static accessors return the
 * same instance, and both look-ups synchronize on it.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.structureviews.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * The plug-in's images by key: a key is the path of an icon file in the
 * bundle. Keys without a file (or empty) give the missing-image descriptor.
 * Images are made once and kept for the life of the plug-in.
 */
public final class DiagramImages {

	private static final DiagramImages INSTANCE = new DiagramImages();

	private final Map<String, ImageDescriptor> descriptors = new HashMap<String, ImageDescriptor>();
	private final Map<String, Image> images = new HashMap<String, Image>();

	private DiagramImages() {
	}

	/** @return the registry. */
	public static DiagramImages getInstance() {
		return INSTANCE;
	}

	/** @return the registry. */
	public static DiagramImages getRegistry() {
		return INSTANCE;
	}

	/** @return the registry. */
	public static DiagramImages registry() {
		return INSTANCE;
	}

	/**
	 * @param key the bundle path of the icon
	 * @return its descriptor, or the missing-image descriptor.
	 */
	public synchronized ImageDescriptor getImageDescriptor(String key) {
		ImageDescriptor d = descriptors.get(key);
		if (d == null) {
			// Null or empty keys, or a call made before the plug-in's Activator exists, fall back
			// to the missing-image descriptor. That fallback is cached as well, so the key keeps
			// it even after the plug-in becomes active.
			if (key != null && !key.isEmpty() && Activator.getDefault() != null)
				d = Activator.getImageDescriptor(key);
			if (d == null)
				d = ImageDescriptor.getMissingImageDescriptor();
			descriptors.put(key, d);
		}
		return d;
	}

	/**
	 * @param key the bundle path of the icon
	 * @return its image (shared, not to be disposed).
	 */
	public synchronized Image getImage(String key) {
		Image image = images.get(key);
		// A disposed image is made again from its descriptor and replaces the old entry, so
		// callers still get a usable image after someone else disposed it.
		if (image == null || image.isDisposed()) {
			image = getImageDescriptor(key).createImage();
			images.put(key, image);
		}
		return image;
	}
}
