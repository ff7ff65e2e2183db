/*
 * Forwards a tap on an app entry to DiffGameActivity.selectApp, passing the activity and the
 * ApplicationInfo captured when the listener was created for that entry.
 */
package com.ixneren.photosuite.games.diffgame;

import android.content.pm.ApplicationInfo;
import android.view.View;

class AppClickListener implements View.OnClickListener {
    
    final DiffGameActivity activity;
    final ApplicationInfo info;
    
    AppClickListener(DiffGameActivity activity, ApplicationInfo info) {
        this.activity = activity;
        this.info = info;
    }
    
    @Override
    public void onClick(View view) {
        DiffGameActivity.selectApp(activity, info);
    }
}
