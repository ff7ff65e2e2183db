package com.ixneren.common.android.preferences;

import android.content.Context;

import com.ixneren.common.android.ConfigKeys;

/**
 * The app's obfuscated preferences.
 */
public class PreferencesProvider {
  static final String PREFS_NAME = "obfuscated_prefs";

  /**
   * Each call wraps the same preferences file; values put through one wrapper are stored by its
   * commit.
   */
  public static ObfuscatedPreferences get(Context context) {
    return new ObfuscatedPreferences(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE),
        new Obfuscator(ConfigKeys.getPackageName(context)));
  }
}
