package com.renretro.figures.common.util;

/**
 * A tool attached to one figure (see {@link Tool}).
 */
public interface FigureTool {
}
