/*
 * Empty class with no members, carrying only the interface it implements.
 */
package com.renretro.structureviews;

import com.renretro.model.common.util.Unobfuscated;

public class PluginMarker implements Unobfuscated {
}
