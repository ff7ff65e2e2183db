/*
 * Click listener for one app row in the suite dialog: it opens or promotes the row's package
 * through PhotoSuiteDrawer.launchApp, using the dialog's activity as context, then dismisses the
 * dialog.
 */
package com.ixneren.photosuite.drawer;

import android.view.View;

class DialogItemClickListener implements View.OnClickListener {
    final PhotoSuiteDrawer.SuiteDialogFragment dialog;
    final String appPackageName;

    DialogItemClickListener(PhotoSuiteDrawer.SuiteDialogFragment dialog, String appPackageName) {
        this.dialog = dialog;
        this.appPackageName = appPackageName;
    }

    @Override
    public void onClick(View v) {
        PhotoSuiteDrawer.launchApp(dialog.getActivity(), appPackageName);
        dialog.dismiss();
    }
}
