/*
 * Returns the given text unchanged, null included; it does no decoding of any kind.
 */
package com.renretro.structureviews.io;

/**
 * Passes the plug-in's texts through unchanged: the texts it receives are already plain.
 */
public final class IoStrings {

	private IoStrings() {
	}

	/** Returns the given text unchanged. */
	public static String decodeString(String s) {
		return s;
	}
}
