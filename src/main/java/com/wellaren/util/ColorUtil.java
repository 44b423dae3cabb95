/*
 * Picks black or white to contrast with a colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtil {
	private ColorUtil() {
	}

	/**
	 * The colour to draw on top of the given one: Color.WHITE on dark colours, Color.BLACK on light
	 * ones, by perceived brightness.
	 */
	public static int getContrastColor(int color) {
		// Alpha is ignored. For example, 0xFF202020 gives 32 and so WHITE, while 0xFFE0E0E0 gives
		// 224 and so BLACK.
		double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return brightness < 128 ? Color.WHITE : Color.BLACK;
	}
}
