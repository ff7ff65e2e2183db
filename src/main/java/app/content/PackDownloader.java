/*
 * Each call to startPendingDownloads starts its own thread named PackDownloader, which runs the
 * automatic installs and then the reinstall of missing packs in sequence. Calling it twice starts
 * two threads that run both steps at the same time.
 */
package app.content;

import android.content.Context;

/**
 * Runs the pack downloads that wait at startup, off the UI thread.
 */
public class PackDownloader {
    private final Context context;
    private final PackManager packManager;

    public PackDownloader(Context context, PackManager packManager) {
        this.context = context;
        this.packManager = packManager;
    }

    /**
     * On a new thread, installs the catalog packs flagged for automatic install, then downloads
     * again the installed packs whose files are missing. Both download one pack after another.
     */
    public void startPendingDownloads() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                packManager.installAutoPacks(context);
                packManager.reinstallMissing(context);
            }
        }, "PackDownloader").start();
    }
}
