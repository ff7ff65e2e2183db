/*
 * Keeps one shared registry that maps font names to Typeface sets keyed by FontModifier. Names
 * come from three sources: the four built-in families registered when the instance is created,
 * .ttf files found by loadFontsFromDir, and ready-made maps passed to registerTypefaces.
 * getTypeface and hasModifier both go through resolveTypefaces, which tries built-in families,
 * then registered maps, then font file paths, then "default bold", and otherwise returns the
 * default family. getFontNames lists every name with the built-in families first, and state is
 * read and changed under the instance lock.
 */
package com.ixneren.common.android.textrendering;

import android.graphics.Typeface;

import com.ixneren.common.FileUtils;
import com.ixneren.common.StopWatch;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FontManager {

	private static final String TAG = "FontManager";

	/**
	 * Each constant becomes a font name through toFontName, so SANS_SERIF is listed and looked up
	 * as "sans serif".
	 */
	enum FontFamily {DEFAULT, MONOSPACE, SANS_SERIF, SERIF};

	private static FontManager instance;
	private static final Locale locale = Locale.ENGLISH;

	/**
	 * Holds only the built-in family names, so its size is also the index right after them in
	 * fontNames, where added names are inserted.
	 */
	private Map<String, FontFamily> familyByName = new HashMap<>();
	private Map<String, String> fontPathsByName = new HashMap<>();
	private Map<String, Map<FontModifier, Typeface>> cachedTypefaces = new HashMap<>();
	private List<String> fontNames = new ArrayList<>();
	/**
	 * Shared by every lookup of a built-in family: defaultFonts has REGULAR and BOLD, the other
	 * three only REGULAR, so other modifiers fall back to REGULAR in getTypeface.
	 */
	private static Map<FontModifier, Typeface> defaultFonts = new HashMap<>(2);
	private static Map<FontModifier, Typeface> monospaceFonts = new HashMap<>(1);
	private static Map<FontModifier, Typeface> serifFonts = new HashMap<>(1);
	private static Map<FontModifier, Typeface> sansSerifFonts = new HashMap<>(1);

	static {
		defaultFonts.put(FontModifier.REGULAR, Typeface.DEFAULT);
		defaultFonts.put(FontModifier.BOLD, Typeface.DEFAULT_BOLD);
		monospaceFonts.put(FontModifier.REGULAR, Typeface.MONOSPACE);
		serifFonts.put(FontModifier.REGULAR, Typeface.SERIF);
		sansSerifFonts.put(FontModifier.REGULAR, Typeface.SANS_SERIF);
	}

	private FontManager() {
		registerFamilies();
	}

	private static String toFontName(FontFamily fontFamily) {
		// A fixed English locale keeps the lowercasing independent of the device language, so the
		// names always match the keys stored in familyByName.
		return fontFamily.name().toLowerCase(locale).replace('_', ' ');
	}

	private void addFontFiles(String[] children, String basePath, Map<String, String> fontMap) {
		synchronized (this) {
			for (String child : children) {
				// The extension test ignores case. The name drops the extension and turns dashes
				// into spaces, so "Open-Sans.TTF" is registered as "Open Sans".
				if (child.toLowerCase(locale).endsWith("ttf")) {
					String name = child.replace('-', ' ').replaceAll("(?i)\\.ttf", "");
					if (basePath != null) {
						child = FileUtils.joinPath(basePath, child);
					}
					// A repeated file name only replaces the stored path; the name goes into
					// fontNames just once, right after the built-in families, so later files come
					// before earlier ones in the list.
					String oldValue = fontMap.put(name, child);
					if (oldValue == null) {
						fontNames.add(familyByName.size(), name);
					}
				}
			}
		}
	}

	/**
	 * Never returns null in these branches; an unknown name or a file that fails to load yields
	 * the default family.
	 */
	private synchronized Map<FontModifier, Typeface> resolveTypefaces(String fontName) {
		FontFamily family = familyByName.get(fontName);
		if (family != null) {
			switch (family) {
				case DEFAULT:
					return defaultFonts;
				case MONOSPACE:
					return monospaceFonts;
				case SANS_SERIF:
					return sansSerifFonts;
				case SERIF:
					return serifFonts;
			}
		}

		// Maps found here were stored by registerTypefaces.
		Map<FontModifier, Typeface> cached = cachedTypefaces.get(fontName);
		if (cached != null) {
			DebugLog.logError(TAG, fontName + " found in cached typefaces");
			return cached;
		}

		String path = fontPathsByName.get(fontName);
		if (path != null) {
			try {
				// The loaded face is not stored in cachedTypefaces, so every lookup of a
				// file-based font creates it from the file again.
				Map<FontModifier, Typeface> fonts = new HashMap<>(1);
				fonts.put(FontModifier.REGULAR, Typeface.createFromFile(path));
				return fonts;
			} catch (Throwable t) {
				ErrorReporter2.getInstance().logMessage("Failed font path: " + path);
				ErrorReporter2.getInstance().logException(t);
				return defaultFonts;
			}
		}

		// "default bold" is not a registered family name, so it only reaches here and maps
		// DEFAULT_BOLD to the REGULAR slot.
		if("default bold".equals(fontName)) {
			Map<FontModifier, Typeface> fonts = new HashMap<>(1);
			fonts.put(FontModifier.REGULAR, Typeface.DEFAULT_BOLD);
			return fonts;
		}

		DebugLog.logWarning(TAG, "Could not find font by name: " + fontName + " returning default");
		return defaultFonts;
	}
	
	/**
	 * Created on first call; the constructor registers the built-in families, so they are present
	 * before any font files are added.
	 */
	public static FontManager getInstance() {
		if (instance == null) {
			instance = new FontManager();
		}
		
		return instance;
	}
	
	private void registerFamilies() {
		synchronized (this) {
			for (FontFamily family: FontFamily.values()) {
				String name = toFontName(family);
				familyByName.put(name, family);
				fontNames.add(name);
			}
		}
	}

	public synchronized Typeface getTypeface(String fontName, FontModifier modifier) {
		Map<FontModifier, Typeface> typefaces = resolveTypefaces(fontName);
		if (typefaces == null) {
			return null;
		}
		// BOLD_ITALIC falls back to BOLD, then ITALIC, then REGULAR; any other missing modifier
		// goes straight to REGULAR. For example, "monospace" with BOLD returns Typeface.MONOSPACE.
		Typeface typeface = typefaces.get(modifier);
		if (typeface == null) {
			if (modifier == FontModifier.BOLD_ITALIC) {
				typeface = typefaces.get(FontModifier.BOLD);
				if (typeface == null) {
					typeface = typefaces.get(FontModifier.ITALIC);
				}
			}
			if (typeface == null) {
				typeface = typefaces.get(FontModifier.REGULAR);
			}
		}
		return typeface;
	}

	public String getDefaultFontName() {
		return toFontName(FontFamily.DEFAULT);
	}

	public void loadFontsFromDir(String fontsDir) {
		DebugLog.logError(TAG, "Loading fonts from dir: " + fontsDir);
		StopWatch stopWatch = StopWatch.start("loading fonts");
		File dir = new File(fontsDir);
		// list() returns null when the path is not a readable directory, which is reported and
		// leaves the registry unchanged.
		String[] children = dir.list();

		if (children == null) {
			DebugLog.logError(TAG, "Fonts dir does not exist: " + fontsDir);
			return;
		}

		addFontFiles(children, fontsDir, fontPathsByName);

		stopWatch.stop();
		DebugLog.logError(TAG, stopWatch.toString());
	}

	public synchronized void registerTypefaces(String fontName, Map<FontModifier, Typeface> typefaces) {
		// Goes right after the built-in family names; registering a name again replaces its map
		// but adds the name to the list a second time.
		fontNames.add(familyByName.size(), fontName);
		cachedTypefaces.put(fontName, typefaces);
	}

	/**
	 * Returns the list of font names
	 * 
	 * @return list of font names
	 */
	public synchronized List<String> getFontNames() {
		// Returns the list itself, so names added later show up in it.
		return fontNames;
	}

	public synchronized boolean hasModifier(String fontName, FontModifier modifier) {
		Map<FontModifier, Typeface> typefaces = resolveTypefaces(fontName);
		if (typefaces == null) {
			DebugLog.failAssertion("Asked about modifiers for a non registered font: " + fontName);
			return false;
		}
		// Checks the exact key with no fallback: "default" reports BOLD, while "monospace" only
		// reports REGULAR.
		return typefaces.containsKey(modifier);
	}
}
