/*
 * Flattens one level of a JSON object into a string map using Gson's parser.
 */
package com.ixneren.common;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads flat JSON objects.
 */
public class JsonParser {

  /**
   * The members of a JSON object as strings: a string, number or boolean as its text, a nested
   * object or array as its JSON. Empty or "null" input gives an empty map.
   *
   * @throws com.google.gson.JsonParseException on malformed JSON
   * @throws IllegalStateException when the JSON is not an object
   */
  public static Map<String, String> parseMap(String json) {
    Map<String, String> map = new HashMap<>();
    // Gson's parser gives a JSON null for empty input, which is why the isJsonNull check covers
    // both "" and "null".
    JsonElement root = json == null ? null : com.google.gson.JsonParser.parseString(json);
    if (root == null || root.isJsonNull()) {
      return map;
    }
    for (Map.Entry<String, JsonElement> member : root.getAsJsonObject().entrySet()) {
      JsonElement value = member.getValue();
      // A member whose value is JSON null is not a primitive, so it is stored as the text "null".
      // For example, {"a":1,"b":[2]} gives a="1" and b="[2]".
      map.put(member.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
    }
    return map;
  }
}
