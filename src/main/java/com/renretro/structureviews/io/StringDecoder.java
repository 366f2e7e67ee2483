/*
 * Returns the given text unchanged, null included; it does no decoding of any kind.
 */
package com.renretro.structureviews.io;

/**
 * Passes the plug-in's texts through unchanged: the texts it receives are already plain.
 */
public final class StringDecoder {

	private StringDecoder() {
	}

	/** Returns the given text unchanged. */
	public static String decode(String s) {
		return s;
	}
}
