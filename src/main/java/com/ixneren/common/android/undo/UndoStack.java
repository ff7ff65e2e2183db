/*
 * Keeps edit states in a list, oldest first, with index 0 as the base. saveState appends and trims
 * from index 1, undo pops the tail and returns the new tail, and the type lookup scans from the
 * newest.
 */
package com.ixneren.common.android.undo;

import java.util.ArrayList;
import java.util.List;

/**
 * The states of one edit, oldest first. The first state saved is the base that undo returns to:
 * undo never removes it. At most MAX_STATES states are kept after the base; saving past that drops
 * the oldest of them.
 */
public class UndoStack {
  static final int MAX_STATES = 20;

  private final List<UndoState> states = new ArrayList<UndoState>();

  /**
   * Returns the states dropped to make room, so their owner can free what they hold.
   */
  public List<UndoState> saveState(UndoState state) {
    List<UndoState> dropped = new ArrayList<UndoState>();
    states.add(state);
    // Trimming at index 1 keeps the base. With MAX_STATES 20 the list never exceeds 21 states, so
    // the 22nd save drops the state at index 1 and returns it; after clear, the next save becomes
    // the new base.
    while (states.size() > MAX_STATES + 1) {
      dropped.add(states.remove(1));
    }
    return dropped;
  }

  public boolean canUndo() {
    return states.size() > 1;
  }

  /**
   * Removes the latest state and returns the one before it, which is now current; null, with
   * nothing removed, when only the base is left.
   */
  public UndoState undo() {
    if (!canUndo()) {
      return null;
    }
    // Example: with states base, A, B, undo removes B and returns A; the next undo returns base,
    // and the one after that returns null.
    states.remove(states.size() - 1);
    return states.get(states.size() - 1);
  }

  /**
   * The latest state of the given type, or null.
   */
  public UndoState getPreviousStateOfType(Class<? extends UndoState> type) {
    // The base is searched too, so it is returned when it is the only state of the type.
    for (int i = states.size() - 1; i >= 0; i--) {
      if (type.isInstance(states.get(i))) {
        return states.get(i);
      }
    }
    return null;
  }

  public void clear() {
    states.clear();
  }
}
