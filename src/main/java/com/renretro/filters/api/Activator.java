/*
 * Provides one process-wide instance that hands out the filters' instance-scope preference store
 * and the display style registry, each created on first request. Both getters synchronize on that
 * instance, so concurrent first calls build only one of each. The registry is built from the
 * store, so asking for the registry first also creates the store.
 */
package com.renretro.filters.api;

import com.renretro.filters.common.registry.DisplayStyleRegistry;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The shared state of the filters: their preference store and the display style registry. A plain singleton, since
 * the filters live in the structure views bundle.
 */
public class Activator {

	/** the preference node of the filters */
	public static final String PREFERENCE_NODE = "com.renretro.filters";

	/**
	 * Created when the class loads, so getDefault never returns null.
	 */
	private static final Activator instance = new Activator();

	private IPreferenceStore preferenceStore;

	private DisplayStyleRegistry displayStyleRegistry;

	private Activator() {
	}

	/**
	 * @return the shared instance.
	 */
	public static Activator getDefault() {
		return instance;
	}

	/**
	 * @return the filters' preference store (instance scope).
	 */
	public synchronized IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PREFERENCE_NODE);
		}
		return preferenceStore;
	}

	/**
	 * @return the registry of display styles.
	 */
	public synchronized DisplayStyleRegistry getDisplayStyleRegistry() {
		if (displayStyleRegistry == null) {
			// The registry is built on the store the other getter returns, so both share one
			// preference node.
			displayStyleRegistry = new DisplayStyleRegistry(getPreferenceStore());
		}
		return displayStyleRegistry;
	}
}
