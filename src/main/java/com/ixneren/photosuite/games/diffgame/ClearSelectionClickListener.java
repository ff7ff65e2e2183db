/*
 * Handles a tap by calling the same DiffGameActivity.selectApp used for app entries, but with null
 * in place of an ApplicationInfo.
 */
package com.ixneren.photosuite.games.diffgame;

import android.view.View;

class ClearSelectionClickListener implements View.OnClickListener {
    
    final DiffGameActivity activity;
    
    ClearSelectionClickListener(DiffGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        DiffGameActivity.selectApp(activity, null);
    }
}
