package com.obrirex.bluetoseccontroller;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

public class GeneralFunctions {

	/* the colour used when a central has none or an unreadable one */
	public static final int DEFAULT_THEME_COLOR = Color.WHITE;

	/**
	 * The central's colour that setup stores under "ColorThemeString" + code (a colour string such
	 * as "#3366cc"), or DEFAULT_THEME_COLOR.
	 */
	public static int getThemeColor(Context context, String code) {
		String color = PreferenceManager.getDefaultSharedPreferences(context).getString("ColorThemeString" + code, "");
		try {
			return Color.parseColor(color);
		} catch (RuntimeException e) {
			return DEFAULT_THEME_COLOR;
		}
	}
}
