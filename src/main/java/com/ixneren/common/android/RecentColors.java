/*
 * Process-wide singleton holding nine recent color ints, loaded from the default SharedPreferences
 * on first getInstance and written back only when save is called. The colors are stored as one
 * string of decimal values joined by ":", and slots with no stored value are 0.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * List of colors used recently by the user, for reuse
 */
public class RecentColors {
	private final static String RECENTLY_PICKED_COLORS_KEY = "recently_picked_colors";

	private final Context context;
	/**
	 * getRecentColors returns this same array, so callers change colors in place and then call
	 * save.
	 */
	private int[] recentColors = new int[9];
	private static RecentColors instance;
	
	public static RecentColors getInstance(Context context) {
		if (instance == null) {
			// Stores the application context, so the singleton does not keep the caller's context.
			instance = new RecentColors(context.getApplicationContext());
		}
		
		return instance;
	}
	
	private RecentColors(Context context) {
		this.context = context;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String serialized = prefs.getString(RECENTLY_PICKED_COLORS_KEY, null);
		recentColors = parseColors(serialized, recentColors, 0);		
	}

	/**
	 * For example {-1, 255, 0} becomes "-1:255:0".
	 */
	private static String serializeColors(int[] colors) {
		String s = "";
		for (int i = 0; i < colors.length; i++) {
			int c = colors[i];
			s += Integer.toString(c);
			
			if (i < colors.length - 1) {
				s += ":";
			}
		}
		return s;
	}
	
	/**
	 * Overwrites defaultColors in place with defaultColor, then fills from str: "5:7" gives {5, 7,
	 * 0, ...}; values beyond the array length are dropped, and a non-numeric part throws
	 * NumberFormatException.
	 */
	private static int[] parseColors(String str, int[] defaultColors, int defaultColor) {
		for (int i = 0; i < defaultColors.length; i++) {
			defaultColors[i] = defaultColor;
		}
		if (str != null) {
			String [] rgbValues = str.split(":");
			for (int i = 0; i < rgbValues.length && i < defaultColors.length; i++) {
				defaultColors[i] = Integer.parseInt (rgbValues[i]);
			}
		}
		return defaultColors;
	}
	
	public int[] getRecentColors() {
		return recentColors;
	}
	
	public synchronized void save() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(RECENTLY_PICKED_COLORS_KEY, serializeColors(recentColors));
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
}
