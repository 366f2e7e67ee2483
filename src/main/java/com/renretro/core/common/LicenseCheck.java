/*
 * Maps any licence text, null included, to the single UNLICENSED status. The argument is never
 * read.
 */
package com.renretro.core.common;

/**
 * Tells the status of a licence. No licence can be verified here, so every licence, and the
 * missing one, has the unlicensed status.
 */
public final class LicenseCheck {

	/** The status of an unlicensed copy. */
	public static final String UNLICENSED = "";

	private LicenseCheck() {
	}

	/**
	 * @param license the licence text, or null
	 * @return the licence status: always {@link #UNLICENSED}
	 */
	public static String status(String license) {
		return UNLICENSED;
	}
}
