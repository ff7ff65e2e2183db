/*
 * Supplies no extra cleanup work: the result is always an immutable empty list, so iterating over
 * it runs nothing.
 */
package com.ixneren.photosuite.editor.cleanup;

import java.util.Collections;

/**
 * Cleanup work that CleanUpIntentService runs after its own. The editor has none beyond the
 * service's own passes, so the list is empty.
 */
public class CleanupTasks {
  public static Iterable<Runnable> getCleanupTasks() {
    return Collections.emptyList();
  }
}
