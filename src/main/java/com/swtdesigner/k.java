package com.swtdesigner;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;

/**
 * Short names for {@link SWTResourceManager}.
 */
public class k {

	/** @see SWTResourceManager#getColor(int) */
	public static Color D(int systemColorId) {
		return SWTResourceManager.getColor(systemColorId);
	}

	/** @see SWTResourceManager#getColor(int, int, int) */
	public static Color D(int r, int g, int b) {
		return SWTResourceManager.getColor(r, g, b);
	}

	/** @see SWTResourceManager#getColor(RGB) */
	public static Color D(RGB rgb) {
		return SWTResourceManager.getColor(rgb);
	}

	/** @see SWTResourceManager#getFont(String, int, int) */
	public static Font D(String name, int height, int style) {
		return SWTResourceManager.getFont(name, height, style);
	}
}
