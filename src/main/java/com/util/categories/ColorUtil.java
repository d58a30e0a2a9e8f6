/*
 * Builds an ARGB colour string by inserting a two-digit hex alpha right after the hash.
 */
package com.util.categories;

public final class ColorUtil {
	private ColorUtil() {
	}

	/**
	 * 为当前的颜色值添加透明度
	 *
	 * @param colorValue #rrggbb
	 * @return #aarrggbb
	 */
	public static String addAlpha(String colorValue, double opacity) {
		// Opacity 0.5 gives round(127.5) = 128, hex 80, so #112233 becomes #80112233.
		long alpha = Math.round(opacity * 255);
		String alphaHex = Long.toHexString(alpha);
		// 补齐两位十六进制
		alphaHex = alphaHex.length() == 1 ? "0" + alphaHex : alphaHex;
		// Every '#' gets the alpha, and input without one comes back unchanged.
		return colorValue.replace("#", "#" + alphaHex);
	}
}
