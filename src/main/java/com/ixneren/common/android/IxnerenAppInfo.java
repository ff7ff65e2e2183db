/*
 * Maps each app to its short name and package name and finds an app by either one. UNKNOWN, whose
 * names are empty, is the answer when nothing matches.
 */
package com.ixneren.common.android;

import android.content.Context;

/**
 * The maker's apps, each with the short name that remote settings and offers use (".fc2") and its
 * package name.
 */
public enum IxnerenAppInfo {
  PHOTO_SUITE("ps", "com.ixneren.photosuite"),
  COLLAGE_MAKER("pcm", "com.ixneren.pcm"),
  SLIDESHOW_MAKER("sm", "com.ixneren.sm"),
  FACE_CHANGER2("fc2", "com.ixneren.fc2"),
  VIDEO_COLLAGE_MAKER("vcm", "com.ixneren.vcm"),
  FACE_EDITOR("fe", "com.ixneren.faceeditor"),
  TALKING_FRIENDS("tf", "com.ixneren.tf"),
  PHOTOBOOTH("pb", "com.ixneren.pb"),
  UNKNOWN("", "");

  private final String shortName;
  private final String packageName;

  IxnerenAppInfo(String shortName, String packageName) {
    this.shortName = shortName;
    this.packageName = packageName;
  }

  public String getShortName() {
    return shortName;
  }

  public String getPackageName() {
    return packageName;
  }

  /**
   * UNKNOWN when no app has that short name.
   */
  public static IxnerenAppInfo valueOfShortName(String shortName) {
    for (IxnerenAppInfo app : values()) {
      // UNKNOWN is skipped, so it is only ever the fallback; matching is exact and case-sensitive,
      // so "fc2" gives FACE_CHANGER2 but "FC2" and null give UNKNOWN.
      if (app != UNKNOWN && app.shortName.equals(shortName)) {
        return app;
      }
    }
    return UNKNOWN;
  }

  /**
   * The app running this code, found by its package name; UNKNOWN for another package.
   */
  public static IxnerenAppInfo getCurrentApp(Context context) {
    // Compared with each package name in declaration order; the first match wins.
    String packageName = ConfigKeys.getPackageName(context);
    for (IxnerenAppInfo app : values()) {
      if (app != UNKNOWN && app.packageName.equals(packageName)) {
        return app;
      }
    }
    return UNKNOWN;
  }
}
