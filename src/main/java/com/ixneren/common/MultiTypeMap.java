/*
 * Extends HashMap, so all map operations apply directly. Values are kept as raw strings and parsed
 * only when a typed getter is called.
 */
package com.ixneren.common;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Attributes kept as strings and read back in the type a caller needs. Gson reads a JSON object
 * into it as a map.
 */
public class MultiTypeMap extends HashMap<String, String> {

  /**
   * A value written as a JSON array, e.g. ["a","b"], as its elements; null when the key is absent.
   */
  public String[] getStringArray(String key) {
    String value = get(key);
    // A value that is not a valid JSON string array makes Gson throw; a new Gson is built on each
    // call.
    return value == null ? null : new Gson().fromJson(value, String[].class);
  }
}
