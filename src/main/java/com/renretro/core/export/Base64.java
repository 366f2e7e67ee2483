/*
 * Delegates to the basic encoder of java.util.Base64, so the output uses the standard alphabet
 * with padding and no line breaks.
 */
package com.renretro.core.export;

/**
 * Base64 text of binary data, for images embedded in exported files.
 */
public final class Base64 {

	private Base64() {
	}

	/**
	 * @return the data as Base64 text
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
