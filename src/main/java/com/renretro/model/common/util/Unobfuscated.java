package com.renretro.model.common.util;

/**
 * Marks the classes named from plugin.xml, whose names must stay as they are.
 */
public interface Unobfuscated {
}
