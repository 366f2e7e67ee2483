/*
 * Plugin activator that keeps itself as a shared static instance and holds the preference keys
 * used by the preference pages and views. Its preference store registers all default values the
 * first time the store is requested, and a flag stops that from running again. Font settings go
 * through that same store, so reading the font through getFontData always sees a default.
 */
package com.renretro.structureviews;

import com.renretro.model.common.util.Unobfuscated;
import com.renretro.structureviews.diagram.DiagramStrings;
import com.renretro.structureviews.io.IoStrings;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Constants;

public class Activator extends AbstractUIPlugin implements Unobfuscated {
	
	public static final String PLUGIN_ID = "com.renretro.structureviews";
	
	/**
	 * Looks the path up inside this plugin's own bundle, using PLUGIN_ID as the bundle id.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	// Shared instance.
	private static Activator instance;
	
	/**
	 * Returns null until the constructor has run, because the instance is assigned only there.
	 */
	public static Activator getDefault() {
		return instance;
	}
	
	public Activator() {
		super();
		
		// A later construction replaces the shared instance, so getDefault returns the most recent
		// one.
		instance = this;
	}
	
	public static final String HIDE_INTERNAL_METHOD_LINES_KEY = "hideInternalMethodLines";
	public static final String SWITCH_DEFAULT = "ajsv_uninitialized_switch";
	public static final String DEFAULT_DIAGRAM_LOCATION = "defaultDiagramLocation";
	public static final String STOP_ADDED_TYPES_MESSAGE = "stopAddedTypesMessage";
	public static final String INCLUDE_OUTGOING = "includeOutgoing";
	public static final String INCLUDE_SUPERTYPES = "includeSupertypes";
	public static final String HIDE_INTERNAL_CALL_LINES_KEY = "hideInternalCallLines";
	public static final String SIGNATURE_FORMAT_KEY = "signatureFormat";
	public static final String STOP_RASTER_SCALE_MESSAGE = "stopRasterScaleMessage";
	public static final String STOP_FIND_MESSAGE = "stopFindMessage";
	public static final String INCLUDE_SUBTYPES = "includeSubtypes";
	public static final String INCLUDE_INCOMING = "includeIncoming";
	/**
	 * False until the first getPreferenceStore call has registered the defaults; it is per
	 * instance, so each new activator registers them again once.
	 */
	private boolean defaultsInitialized;

	/**
	 * Defaults are added lazily, so any code reading these keys must get the store through this
	 * override, not the inherited one, or it sees no defaults.
	 */
	@Override
	public IPreferenceStore getPreferenceStore() {
		if (!defaultsInitialized) {
			super.getPreferenceStore().setDefault(Activator.SIGNATURE_FORMAT_KEY, IoStrings.decodeString(""));
			super.getPreferenceStore().setDefault(Activator.MEMBER_ORDER_KEY, DiagramStrings.unscramble(""));
			super.getPreferenceStore().setDefault(Activator.PAGE_BOUNDARY_VIEWING_MODE_KEY, false);
			super.getPreferenceStore().setDefault(Activator.DEFAULT_DIAGRAM_LOCATION, "");
			super.getPreferenceStore().setDefault(Activator.STOP_RASTER_SCALE_MESSAGE, false);
			super.getPreferenceStore().setDefault(Activator.STOP_ADDED_TYPES_MESSAGE, false);
			super.getPreferenceStore().setDefault(Activator.STOP_FIND_MESSAGE, false);
			super.getPreferenceStore().setDefault(Activator.INCLUDE_SUBTYPES, true);
			super.getPreferenceStore().setDefault(Activator.INCLUDE_SUPERTYPES, true);
			super.getPreferenceStore().setDefault(Activator.INCLUDE_INCOMING, true);
			super.getPreferenceStore().setDefault(Activator.INCLUDE_OUTGOING, true);
			super.getPreferenceStore().setDefault(Activator.HIDE_INTERNAL_CALL_LINES_KEY, true);
			super.getPreferenceStore().setDefault(Activator.HIDE_INTERNAL_METHOD_LINES_KEY, true);
			// PreferenceConverter saves the FontData as a string; the size is 9 when
			// Platform.getOS() matches the compared name and 12 otherwise.
			PreferenceConverter.setDefault(super.getPreferenceStore(), Activator.FONT_DATA_KEY,
					new FontData(IoStrings.decodeString(""),
							// Smaller default font size on one platform.
							Platform.getOS().equals(DiagramStrings.unscramble("")) ? 9 : 12,
							SWT.NORMAL));
			// Set only after every default is registered, so an exception in the block leaves the
			// flag false and the next call tries again.
			this.defaultsInitialized = true;
		}
		return super.getPreferenceStore();
	}
	
	public static final String FONT_DATA_KEY = "fontName";
	public static final String MEMBER_ORDER_KEY = "memberOrderKey";
	public static final String PAGE_BOUNDARY_VIEWING_MODE_KEY = "pageBoundaryViewingMode";
	
	public String getCurrentVersion() {
		// Reads the Bundle-Version header from the bundle manifest.
		return getBundle().getHeaders().get(Constants.BUNDLE_VERSION);
	}

	/**
	 * Goes through getDefault() and the overridden store, so the FONT_DATA_KEY default exists
	 * before it is read.
	 */
	public FontData getFontData() {
		return PreferenceConverter.getFontData(getDefault().getPreferenceStore(), Activator.FONT_DATA_KEY);
	}
}
