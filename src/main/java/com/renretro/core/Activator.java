/*
 * Holds one shared object, created when the class loads, that gives access to the core preference
 * store and to the licence of the installation. The store is created on first request in the
 * instance scope under PREFERENCE_NODE, and the licence is always null.
 */
package com.renretro.core;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Shared instance of the core services: the core preferences (limits for adding types) and the
 * licence of this installation. Reached only through {@link #getDefault()}.
 */
public class Activator {

	/** The preference node of the core settings. */
	public static final String PREFERENCE_NODE = "com.renretro.core";

	/**
	 * Created eagerly, so getDefault never returns null and needs no lock.
	 */
	private static final Activator instance = new Activator();

	private ScopedPreferenceStore preferenceStore;

	/**
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return instance;
	}

	/**
	 * @return the core preference store; its limit keys reach this code hidden, so they read 0 (no limit)
	 */
	public synchronized IPreferenceStore getPreferenceStore() {
		// The lazy creation sits inside a synchronized method, so concurrent first callers share
		// one store instead of each making their own.
		if (preferenceStore == null) {
			preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PREFERENCE_NODE);
		}
		return preferenceStore;
	}

	/**
	 * @return the licence of this installation; there is none, so null
	 */
	public String getLicense() {
		return null;
	}
}
