/*
 * Forwards each field written into saved files to LicenseUtil, so saved files and printed footers
 * always agree. The grade is the edition written as decimal text, so NO_EDITION becomes "0".
 */
package com.renretro.core.common;

/**
 * Licence fields written into saved diagram files. An unlicensed copy writes empty fields; the
 * results are never null.
 */
public final class LicenseUtils {

	private LicenseUtils() {
	}

	/**
	 * @return the licensee's name: empty
	 */
	public static String licenseeName(String license) {
		return LicenseUtil.getHolderName(license);
	}

	/**
	 * @return the licensee's organization: empty
	 */
	public static String licenseeOrganization(String license) {
		return LicenseUtil.getOrganizationName(license);
	}

	/**
	 * @return the licence grade: the edition of an unlicensed copy
	 */
	public static String licenseGrade(String license) {
		return Integer.toString(LicenseUtil.getEdition(license));
	}
}
