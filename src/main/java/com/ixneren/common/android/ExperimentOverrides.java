/*
 * Supplies one fixed variant name for the whole app; while it is null, getForcedVariant leaves
 * every experiment to its own choice.
 */
package com.ixneren.common.android;

/**
 * A variant forced on every experiment, for trying one variant out. None in a release build.
 */
public class ExperimentOverrides {
  private static final String FORCED_VARIANT = null;

  /**
   * @return the forced variant, or null to let each experiment choose.
   */
  public static String getForcedVariant() {
    return FORCED_VARIANT;
  }
}
