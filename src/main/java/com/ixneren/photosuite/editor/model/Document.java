/*
 * Holds the three values of one saved edit; they are set once and only read back through the
 * getters.
 */
package com.ixneren.photosuite.editor.model;

/**
 * A saved edit, as its "def2" file describes it: the picture it started from, the edited image
 * that DocumentStorage.saveImage wrote, and the frame put on it, if any (null for none).
 */
public class Document {
  /**
   * Gson writes and reads these private fields by their names, so renaming a field changes the
   * keys in every "def2" file and breaks reading files already written.
   */
  private String originalImagePath;
  private String editedImagePath;
  private String frameId;

  public Document(String originalImagePath, String editedImagePath, String frameId) {
    this.originalImagePath = originalImagePath;
    this.editedImagePath = editedImagePath;
    this.frameId = frameId;
  }

  public String getOriginalImagePath() {
    return originalImagePath;
  }

  public String getEditedImagePath() {
    return editedImagePath;
  }

  public String getFrameId() {
    return frameId;
  }
}
