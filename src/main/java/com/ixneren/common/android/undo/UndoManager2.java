/*
 * Pushes undo states onto a stack on the caller's thread and hands any states the stack drops to a
 * background SaveStateTask, which runs on the executor passed to the constructor.
 */
package com.ixneren.common.android.undo;

import com.ixneren.common.android.cache.TieredBitmapCache;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages an {@link UndoStack}
 *
 */
public class UndoManager2 {

    static final String TAG = "UndoManager2";

    private UndoStack stack;
    TieredBitmapCache listener;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Creates an UndoManager2.
     */
    public UndoManager2(UndoStack stack, TieredBitmapCache listener, ExecutorService executor){
        this.stack = stack;
        this.listener = listener;
        this.executor = executor;
    }


    private void submit(List<UndoState> states) {
        SaveStateTask saveStateTask = new SaveStateTask(this, states);
        executor.submit(saveStateTask);
    }

    public void save(UndoState state) {
        if (state == null){
            return;
        }

        // Null states were skipped above. The stack decides which older states fall out, and that
        // list goes to a SaveStateTask together with this manager.
        List<UndoState> statesToDelete = stack.saveState(state);
        submit(statesToDelete);
    }

    public UndoStack getStack() {
        return stack;
    }
}
