package com.renretro.structureviews.diagram;

import com.renretro.model.common.util.Unobfuscated;

/**
 * Marker interface.
 */
public interface DiagramElement extends Unobfuscated {

}
