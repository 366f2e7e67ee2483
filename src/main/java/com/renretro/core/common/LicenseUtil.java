/*
 * Answers every licence query with fixed values, whatever text is passed, null included. The
 * edition is NO_EDITION, and holder, organization and id are all LicenseCheck.UNLICENSED.
 */
package com.renretro.core.common;

/**
 * Licence details shown in the footer of printed pages. Without a valid licence there are no
 * details: the edition is {@link #NO_EDITION} and the texts are empty.
 */
public final class LicenseUtil {

	/** The edition of an unlicensed copy. */
	public static final int NO_EDITION = 0;

	private LicenseUtil() {
	}

	/**
	 * @return the edition of the licence: {@link #NO_EDITION}
	 */
	public static int getEdition(String license) {
		// The argument is not read, so every call gives the same edition.
		return NO_EDITION;
	}

	/**
	 * @return the licence holder: empty
	 */
	public static String getHolderName(String license) {
		return LicenseCheck.UNLICENSED;
	}

	/**
	 * @return the licensed organization: empty
	 */
	public static String getOrganizationName(String license) {
		return LicenseCheck.UNLICENSED;
	}

	/**
	 * @return the licence id: empty
	 */
	public static String getLicenseId(String license) {
		return LicenseCheck.UNLICENSED;
	}
}
