/*
 * Implemented by AppPreferences, which forwards every read to the reader last set.
 */
package com.ixneren.common.android;

/**
 * Reads typed configuration values by key.
 */
public interface ConfigReader {
  boolean getBoolean(String name);

  float getFloat(String name);

  int getInt(String name);

  long getLong(String name);

  String getString(String name);
}
