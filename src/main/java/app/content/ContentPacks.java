/*
 * Lazily created singleton that owns one PackManager and one PackDownloader. Both getters return
 * null until init runs. init builds the manager first because the downloader is constructed with
 * it, and a repeated init replaces both.
 */
package app.content;

import android.content.Context;

/**
 * Holds the pack manager and the pack downloader.
 */
public class ContentPacks {

    private static ContentPacks instance;

    private PackManager packManager;
    private PackDownloader packDownloader;

    private ContentPacks() {
    }

    public static ContentPacks getInstance() {
        if (instance == null) {
            instance = new ContentPacks();
        }
        return instance;
    }

    public PackManager getPackManager() {
        return packManager;
    }

    public void init(Context context,
                     String storageDir, String destinationPath, PackManager.InstallListener installListener) {

        // Uses the application context so the long-lived manager and downloader do not keep an
        // activity alive.
        context = context.getApplicationContext();
        this.packManager = new PackManager(context, storageDir, destinationPath, installListener);
        this.packDownloader = new PackDownloader(context, packManager);
    }

    public PackDownloader getDownloader() {
        return packDownloader;
    }
}
