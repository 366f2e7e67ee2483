/*
 * Holds a layer name and a synchronized map of resources kept under caller-chosen keys. dispose
 * releases every SWT Resource among the values that is not already disposed and then empties the
 * map, so later get calls return null until put is called again.
 */
package com.renretro.figures.common.drawing.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Resource;

/**
 * A named drawing layer (labels, content, overlay, or one per zoom level)
 * bound to a {@link DrawingContext}; it keeps the resources made for it
 * (fonts, images) and releases them on {@link #dispose()}.
 */
public class Layer {

	private final String name;
	/**
	 * Keys and values are arbitrary; dispose releases only values that are SWT Resources, and
	 * other values are simply dropped.
	 */
	private final Map<Object, Object> resources = new HashMap<Object, Object>();

	/**
	 * Creates a layer.
	 * @param name the layer name
	 * @param context the context the layer draws in
	 * @param overlay whether the layer is painted over the others
	 */
	public Layer(String name, DrawingContext context, boolean overlay) {
		this.name = name;
	}

	/** @return the layer name. */
	public String getName() {
		return name;
	}

	/** @return the resource kept under a key, or null. */
	public synchronized Object get(Object key) {
		return resources.get(key);
	}

	/** Keeps a resource under a key until the layer is disposed. */
	public synchronized void put(Object key, Object resource) {
		// An existing value under the same key is replaced without being disposed.
		resources.put(key, resource);
	}

	/** Releases the kept resources. */
	public synchronized void dispose() {
		for (Object r : resources.values()) {
			// The isDisposed check keeps a resource that was already released elsewhere from being
			// disposed a second time.
			if (r instanceof Resource && !((Resource) r).isDisposed())
				((Resource) r).dispose();
		}
		// Clearing after the loop means a second dispose finds nothing to release.
		resources.clear();
	}
}
