/*
 * Holds a colour as three plain int parts, kept exactly as given, and renders it either as a hex
 * string or as a CSS rgb() string.
 */
package com.renretro.model.common.util;

/**
 * An immutable colour given by its red, green and blue parts (0 to 255), free of any graphics
 * device.
 */
public final class PrimitiveRGB {

	/** White. */
	public static final PrimitiveRGB WHITE = new PrimitiveRGB(255, 255, 255);

	/** The red part. */
	public final int red;
	/** The green part. */
	public final int green;
	/** The blue part. */
	public final int blue;

	/**
	 * @param r red, 0 to 255
	 * @param g green, 0 to 255
	 * @param b blue, 0 to 255
	 */
	public PrimitiveRGB(int r, int g, int b) {
		this.red = r;
		this.green = g;
		this.blue = b;
	}

	/**
	 * @return the colour as "#rrggbb"
	 */
	public String toHex() {
		// Each part becomes two lowercase hex digits, so (255, 128, 0) gives "#ff8000".
		return String.format("#%02x%02x%02x", red, green, blue);
	}

	/**
	 * @return the colour as "rgb(r,g,b)"
	 */
	public String toCSSString() {
		return "rgb(" + red + "," + green + "," + blue + ")";
	}
}
