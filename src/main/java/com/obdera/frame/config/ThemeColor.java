/*
 * Holds the theme colour as a static ARGB int; each alias field copies it once when the class
 * initializes, so a later assignment to themeColor leaves the aliases unchanged.
 */
package com.obdera.frame.config;

/**
 * 应用主题色
 */
public class ThemeColor {

	public static int themeColor = 0xff1f8ceb;
	public static int primaryColor = themeColor;
	public static int mainColor = themeColor;
	public static int PRIMARY = themeColor;
	public static int textColor = themeColor;

	public static int getColor() {
		return themeColor;
	}

	/**
	 * "#rrggbb"
	 */
	public static String getThemeColorHex() {
		// Masking with 0xffffff drops the alpha byte and %06x keeps leading zeros, so 0xff123456
		// gives "#123456" and 0xff000abc gives "#000abc".
		return String.format("#%06x", themeColor & 0xffffff);
	}
}
