/*
 * Keeps one SWT Color per RGB and one Font per name, height and style. Each is created on the
 * default display at its first request and handed to every later caller. System colours come
 * straight from the display. The two caches are static and shared across threads through the
 * synchronized getters.
 */
package com.swtdesigner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * A cache of shared SWT colours and fonts. Callers never dispose what they get from it.
 */
public class SWTResourceManager {

	private static final Map<RGB, Color> colors = new HashMap<RGB, Color>();
	private static final Map<String, Font> fonts = new HashMap<String, Font>();

	/**
	 * @return the system colour with the given SWT.COLOR_* id
	 */
	public static Color getColor(int systemColorId) {
		return Display.getDefault().getSystemColor(systemColorId);
	}

	/**
	 * @return the shared colour
	 */
	public static Color getColor(int r, int g, int b) {
		return getColor(new RGB(r, g, b));
	}

	/**
	 * @return the shared colour
	 */
	public static synchronized Color getColor(RGB rgb) {
		// RGB compares by its three components, so equal colours share one entry.
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getDefault(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	/**
	 * @return the shared font
	 */
	public static synchronized Font getFont(String name, int height, int style) {
		// E.g. Sans, 10 and SWT.BOLD give the key Sans|10|1.
		String key = name + '|' + height + '|' + style;
		Font font = fonts.get(key);
		if (font == null) {
			font = new Font(Display.getDefault(), new FontData(name, height, style));
			fonts.put(key, font);
		}
		return font;
	}
}
