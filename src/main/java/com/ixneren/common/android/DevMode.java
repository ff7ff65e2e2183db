/*
 * ENABLED is a compile-time constant, so isEnabled always returns false as written.
 */
package com.ixneren.common.android;

/**
 * Developer mode: off in a release build. When on, periodic work is scheduled to run right away.
 */
public class DevMode {
  private static final boolean ENABLED = false;

  public static boolean isEnabled() {
    return ENABLED;
  }
}
