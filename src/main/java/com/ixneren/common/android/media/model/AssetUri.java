/*
 * Wraps an asset address and splits it by its "ext:" prefix: isExternal tests for the prefix and
 * getName strips it, so "ext:hat" gives "hat", while "hat" comes back unchanged; a null string
 * makes both throw.
 */
package com.ixneren.common.android.media.model;

import com.ixneren.common.Proguard;

/**
 * Where an asset lives: "ext:name" is a file installed from a content pack (see UriResolver), any
 * other string an id for a catalog to look up.
 */
public class AssetUri implements Proguard.Keep {
  private static final String EXTERNAL_PREFIX = "ext:";

  private String uri;

  private AssetUri(String uri) {
    this.uri = uri;
  }

  public static AssetUri fromString(String uri) {
    return new AssetUri(uri);
  }

  public boolean isExternal() {
    return uri.startsWith(EXTERNAL_PREFIX);
  }

  /**
   * The name without its prefix.
   */
  public String getName() {
    return isExternal() ? uri.substring(EXTERNAL_PREFIX.length()) : uri;
  }
}
