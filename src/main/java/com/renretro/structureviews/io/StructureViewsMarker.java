package com.renretro.structureviews.io;

import com.renretro.model.common.util.Unobfuscated;

/**
 * Marker interface.
 */
public interface StructureViewsMarker extends Unobfuscated {
}
