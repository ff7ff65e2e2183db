/*
 * Only groups Keep; the private constructor stops instances being made.
 */
package com.ixneren.common;

/**
 * Markers for classes that the shrinker must keep, e.g. because Gson reads them by reflection.
 */
public final class Proguard {
  private Proguard() {
  }

  public interface Keep {
  }
}
