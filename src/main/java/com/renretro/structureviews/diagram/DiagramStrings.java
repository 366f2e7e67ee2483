/*
 * Gives back any text passed to unscramble exactly as it is.
 */
package com.renretro.structureviews.diagram;

/**
 * Passes the plug-in's texts through unchanged: the texts it receives are already plain.
 */
public final class DiagramStrings {

	private DiagramStrings() {
	}

	/** Returns the given text unchanged. */
	public static String unscramble(String s) {
		return s;
	}
}
