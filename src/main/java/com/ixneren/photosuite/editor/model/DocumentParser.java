/*
 * Converts a Document to and from JSON with a single shared Gson instance, which is thread-safe
 * and so is reused rather than built on each call.
 */
package com.ixneren.photosuite.editor.model;

import com.google.gson.Gson;

/**
 * The "def2" file is a Document as JSON. serialize gives the text that DocumentStorage.saveDocument
 * writes, and parse reads it back; broken text throws.
 */
public class DocumentParser {
  private static final Gson gson = new Gson();

  public static Document parse(String json) {
    return gson.fromJson(json, Document.class);
  }

  public static String serialize(Document document) {
    return gson.toJson(document);
  }
}
