/*
 * Singleton that maps lookup keys to font asset paths and applies the chosen Typeface to a Paint
 * or to every TextView under a view. loadTypeface scans entries from addFontEntry in insertion
 * order, after refreshing the script from the current locale so LATIN-only entries match only for
 * listed languages. Loaded typefaces are cached by path, and paths that failed once are remembered
 * and return null without another load attempt. If nothing matches, callers leave the target
 * unchanged.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FontManager {
  /**
   * Keyed by asset path, not lookup key, so keys that share a font share one Typeface.
   */
  private Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
  private Set<String> failedFonts = new HashSet<String>();
  private List<FontEntry>fontEntries = new ArrayList<FontEntry>();
  private static FontManager instance;

  /**
   * Last locale seen; null until the first load, so the first call always computes script.
   */
  private Locale locale = null;
  private ScriptType script;

  private class FontEntry {
    private String fontPath;
    private ScriptType script;
    private String lookupKey;

    FontEntry(String fontPath, ScriptType script, String lookupKey) {
      this.fontPath = fontPath;
      this.script = script;
      this.lookupKey = lookupKey;
    }
  }

  public static synchronized FontManager getInstance() {
    if (instance == null) {
      instance = new FontManager();
    }
    return instance;
  }

  private FontManager() {
  }

  public enum ScriptType {
    ANY, 
    LATIN 
  }

  private void updateScript(Context context) {
    Locale locale = context.getResources().getConfiguration().locale;

    if (this.locale != null && locale.equals(this.locale)) {
      return;
    }

    this.locale = locale;
    // Takes the first two characters of the locale string, lowercased, and looks them up in the
    // slash-delimited list: "de_DE" gives "de", found, so LATIN; "ja_JP" gives "ja", not found, so
    // script becomes null.
    if ("/af/an/ca/hr/cs/da/de/en/es/et/fi/fr/hu/io/it/ga/lv/no/pl/ro/sw/tr/".indexOf(locale.toString().substring(0, 2).toLowerCase()) > 0) {
      script = ScriptType.LATIN;
    } else {
      script = null;    
    }
  }

  private Typeface loadTypeface(Context context, String lookupKey) {
    updateScript(context);

    String fontPath = null;

    // The first matching entry with ANY wins; LATIN entries are skipped when script is null. With
    // entries [LATIN a.ttf, ANY b.ttf] for one key, a German locale picks a.ttf and a Japanese
    // locale picks b.ttf.
    for (FontEntry entry : fontEntries) {
      if (!entry.lookupKey.equals(lookupKey)) {
        continue;
      }
      if (entry.script == ScriptType.ANY) {
        fontPath= entry.fontPath;
        break;
      } else if (script == null) {
        continue;
      } else if (entry.script == ScriptType.LATIN && script == ScriptType.LATIN) {
        fontPath= entry.fontPath;
        break;
      }
    }

    if (fontPath == null) {
      return null;
    } 

    Typeface tf = typefaceCache.get(fontPath);
    if (tf != null) {
      return tf;
    }

    if (failedFonts.contains(fontPath)) {
      return null;
    }

    try {
      tf = Typeface.createFromAsset(context.getAssets(), fontPath);
      typefaceCache.put(fontPath, tf);
    } catch (Throwable t) {
      failedFonts.add(fontPath);
    }

    return tf;
  }

  /**
   * Recurses through ViewGroups and sets the typeface on every TextView, subclasses such as Button
   * included; other leaf views are ignored.
   */
  private void applyTypefaceToViews(View rootView, Typeface typeface) {
    if (rootView instanceof TextView) {
      ((TextView)rootView).setTypeface(typeface);
    } else if (rootView instanceof ViewGroup) {
      ViewGroup rootViewGroup = (ViewGroup) rootView;
      for (int i = 0; i < rootViewGroup.getChildCount(); ++i) {
        applyTypefaceToViews(rootViewGroup.getChildAt(i), typeface);
      }
    }
  }

  public void applyToPaint(Paint paint, Context context, String lookupKey) {
    Typeface typeface = loadTypeface(context, lookupKey);
    if (typeface != null) {
      paint.setTypeface(typeface);
    }
  }

  public void applyToView(View rootView, String lookupKey) {
    Typeface typeface = loadTypeface(rootView.getContext(), lookupKey);
    if (typeface != null) {
      applyTypefaceToViews(rootView, typeface);
    }
  }

  public void addFontEntry(String fontPath, ScriptType script, String lookupKey) {
    fontEntries.add(new FontEntry(fontPath, script, lookupKey));
  }
}
