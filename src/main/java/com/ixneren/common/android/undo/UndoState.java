package com.ixneren.common.android.undo;

/**
 * Marks a state that an undo stack can hold.
 */
public interface UndoState {
}
