/*
 * Hands the path of the dynamic_fonts folder under the app's files directory to the shared
 * FontManager's loadFontsFromDir; the folder is neither created nor checked here.
 */
package com.ixneren.textpicker;

import android.content.Context;

import com.ixneren.common.android.textrendering.FontManager;

import java.io.File;

/**
 * Fonts installed while the app runs are kept as files in the "dynamic_fonts" folder of the app's
 * files, so that each start can install them again.
 */
public class DynamicFontCatalog {

  public static void installPreviouslyInstalledDynamicFonts(Context context) {
    File dir = new File(context.getFilesDir(), "dynamic_fonts");
    FontManager.getInstance().loadFontsFromDir(dir.getPath());
  }
}
