/*
 * Tracks which content packs are installed and downloads them. The constructor loads the installed
 * ids and install times from the PackStore singleton. markInstalled and markRemoved change these
 * in memory and write them back through persist. install downloads a pack's checksummed zip and,
 * on success, records it, logs analytics, and notifies PackNotifier and the InstallListener.
 * showInstallDialog runs the download as a DownloadTask on a single-thread executor behind a
 * progress dialog. reinstallMissing and cleanUp compare catalog items against the files on disk.
 */
package app.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import app.contentpacks.R;

import com.ixneren.common.Callback;
import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Analytics2;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.FileDownloader;
import com.ixneren.common.android.UriResolver;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.content.catalog.CatalogManager;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.catalog.ContentPack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages installed packs.
 */
public class PackManager {

    private static final String logTag = "PackManager";

    /**
     * Listener for when install is complete
     */
    public interface InstallListener {
        void onPackInstalled(String packId);
    }

    private InstallListener listener;
    private String storageDir;
    private String destinationPath;

    /**
     * Replaced in the constructor by the store's own set, not a copy, so ids added here also
     * appear in PackStore's set until persist gives the store a copy.
     */
    private Set<String> installedIds = new HashSet<>();
    /**
     * A copy taken from the store at construction; persist then hands this same map object back to
     * the store.
     */
    private Map<String, Long> installTimes;

    /**
     * A single thread shared by all instances, so downloads started from install dialogs run one
     * at a time in the order they were queued.
     */
    private static ExecutorService downloadExecutor = Executors.newFixedThreadPool(1);

    /**
     * Initializes this manager.
     *
     * @param listener the listener
     */
    PackManager(Context context, String storageDir, String destinationPath, InstallListener listener) {
        this.listener = listener;
        this.storageDir = storageDir;
        this.destinationPath = destinationPath;
        PackStore packStore = PackStore.getInstance(context);
        this.installedIds = packStore.getInstalledIds();
        this.installTimes = packStore.getInstallTimes();
    }

    /**
     * Performed when installation has succeeded.
     */
    private void onInstalled(Context context, String packId) {
        // The pack is recorded and saved before anyone is notified, so listeners already see
        // isInstalled return true.
        markInstalled(context, packId, System.currentTimeMillis());

        Analytics2.getInstance().logEvent("packInstalled", packId);
        PackNotifier.getInstance(context).onInstalled(context, packId);

        if (listener != null) {
            listener.onPackInstalled(packId);
        }
    }

    /**
     * Returns false without downloading when destinationPath is null. storageDir is joined with no
     * separator, so it must end with one: "packs/" and "p1" give "packs/p1.czip".
     */
    private boolean download(Context context, String packId, Callback<Integer> listener) {
        if (destinationPath == null) {
            ErrorReporter2.getInstance().logException(new IllegalStateException("Can't download [" + packId + "]. Destination path is null. Probably storage was not accesible at startup"));
            return false;
        }
        String srcUriString = storageDir + packId + ".czip";
        return FileDownloader.download(context, srcUriString, FileDownloader.Format.CHECKSUMMED_ZIP, destinationPath, false, listener);
    }

    /**
     * Writes both in-memory collections into the store and saves the whole store, including its
     * other fields.
     */
    private void persist(Context context) {
        PackStore packStore = PackStore.getInstance(context);
        packStore.setInstalledIds(installedIds);
        packStore.setInstallTimes(installTimes);
        packStore.save(context);
    }

    /**
     * Shows a dialog for installing a pack.
     *
     * @param packActivity     the activity showing the dialog
     * @param packId           the pack id
     * @param aCompletionTask  the call back
     * @param canceledCallback to notify on cancel
     * @return the install dialog
     */
    public Dialog showInstallDialog(final Activity packActivity, final String packId,
                                    final Callback<Boolean> aCompletionTask,
                                    Runnable canceledCallback) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(packActivity);
        LayoutInflater inflater = (LayoutInflater) packActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.content_packs_lib_dialog_install_progress, null);
        dialogBuilder.setView(dialogView);
        final ProgressBar downloadingProgressBar =
                dialogView.findViewById(R.id.downloading_progress_bar);

        final Dialog downloadDialog = dialogBuilder.create();
        downloadDialog.setOnCancelListener(new CancelListener(this, canceledCallback));
        downloadDialog.show();

        ImageButton cancelButton = dialogView.findViewById(R.id.cancel_download);

        // Shared by the cancel button listener and the DownloadTask, which is how a button press
        // reaches the running download.
        final AtomicBoolean userCancelled = new AtomicBoolean(false);
        cancelButton.setOnClickListener(new CancelButtonListener(this, downloadDialog, userCancelled, canceledCallback));
        DownloadTask downloadTask = new DownloadTask(this, packActivity, packId, userCancelled, downloadDialog, aCompletionTask, downloadingProgressBar);

        // Queued on the single-thread executor; the dialog is returned at once while the download
        // runs or waits its turn.
        downloadTask.executeOnExecutor(downloadExecutor);
        return downloadDialog;
    }

    public Long getInstallTime(String packId) {
        return installTimes.get(packId);
    }

    public void installAutoPacks(Context context) {

        DebugLog.logError(logTag, "Searching for auto-install packs.");

        List<ContentPack> packs = CatalogManager.getInstance(context).getCatalog().getAllContentPacks();
        for (ContentPack pack : packs) {
            String packId = pack.getId();
            // Only packs that are not installed and are flagged for automatic install; each one is
            // installed in turn with no progress listener.
            if (!isInstalled(packId) && pack.isInstallAutomatically()) {
                install(context, packId, null);
            }
        }
    }

    public void markInstalled(Context context, String packId, long installTime) {
        installedIds.add(packId);
        installTimes.put(packId, installTime);

        persist(context);
    }

    /**
     * Returns true, and persists, only if the id was in both the id set and the install-time map.
     * If it was in only one, it is still removed from that one, but nothing is saved.
     */
    public boolean markRemoved(Context context, String packId) {
        boolean removed = true;
        removed &= installedIds.remove(packId);
        removed &= installTimes.remove(packId) != null;
        if (removed) {
            persist(context);
        }

        return removed;
    }

    public boolean install(Context context, String packId, Callback<Integer> listener) {
        // The pack is marked installed only when the download reports success.
        boolean success = download(context, packId, listener);
        if (success) {
            onInstalled(context, packId);
        }
        return success;
    }

    /**
     * Built like the download URI: storageDir followed by packId and "_preview.jpg".
     */
    public String getPreviewPath(String packId) {
        return storageDir + packId + "_preview.jpg";
    }

    /**
     * Re-downloads installed packs that have missing items
     */
    public void reinstallMissing(Context context) {
        List<ContentPack> packs = CatalogManager.getInstance(context).getCatalog().getAllContentPacks();
        List<ContentPack> missingPacks = new ArrayList<>(packs.size());
        for (ContentPack pack : packs) {
            String packId = pack.getId();
            if (isInstalled(packId)) {
                List<ContentItem> items = pack.getItems();
                if (items != null) {
                    boolean packFound = false;
                    // Stops at the first missing file, so each pack is queued at most once.
                    for (int i = 0; i < items.size() && !packFound; i++) {
                        ContentItem item = items.get(i);

                        AssetUri assetUri = item.getAssetUri();
                        if (assetUri != null) {
                            // Only external assets live on disk, under a subdirectory named by the
                            // item type. A null resolved path is skipped rather than counted as
                            // missing.
                            if (assetUri.isExternal()) {
                                String subdir = item.getType().getValue();
                                String name = assetUri.getName();
                                String relativePath = FileUtils.joinPath(subdir, name);
                                String resolvedPath = UriResolver.resolvePath(context, relativePath);

                                if (resolvedPath != null && !FileUtils.exists(resolvedPath)) {
                                    missingPacks.add(pack);
                                    packFound = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Downloads again without calling onInstalled, so install times, analytics and listeners
        // are untouched, and the download result is ignored.
        for (ContentPack pack : missingPacks) {
            ErrorReporter2.getInstance().logMessage(logTag + ": Re-installing pack due to missing content files. Pack id:" + pack.getId());
            download(context, pack.getId(), null);
        }
    }

    /**
     * Deletes the files of catalog packs that are not installed (removed with markRemoved, or never
     * installed) unless an installed pack lists them too, and download files left in the packs
     * folder for more than an hour.
     */
    public void cleanUp(Context context) {
        // Deletion waits until every pack is scanned, so a path listed by both an installed and an
        // uninstalled pack lands in keptPaths and survives.
        Set<String> keptPaths = new HashSet<>();
        List<String> unusedPaths = new ArrayList<>();
        for (ContentPack pack : CatalogManager.getInstance(context).getCatalog().getAllContentPacks()) {
            List<ContentItem> items = pack.getItems();
            if (items == null) {
                continue;
            }
            for (ContentItem item : items) {
                AssetUri assetUri = item.getAssetUri();
                if (assetUri != null && assetUri.isExternal()) {
                    String path = UriResolver.resolvePath(context, FileUtils.joinPath(item.getType().getValue(), assetUri.getName()));
                    if (path != null && isInstalled(pack.getId())) {
                        keptPaths.add(path);
                    } else if (path != null) {
                        unusedPaths.add(path);
                    }
                }
            }
        }
        for (String path : unusedPaths) {
            if (!keptPaths.contains(path)) {
                FileUtils.deleteFile(path);
            }
        }

        File[] files = destinationPath == null ? null : new File(destinationPath).listFiles();
        // One hour is 1000 * 60 * 60 = 3,600,000 ms; partial downloads last modified before this
        // are deleted.
        long anHourAgo = System.currentTimeMillis() - 1000 * 60 * 60;
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(FileDownloader.PARTIAL_SUFFIX) && file.lastModified() < anHourAgo) {
                    file.delete();
                }
            }
        }
    }

    /**
     * @param packId the pack id
     * @return if the pack was installed
     */
    public boolean isInstalled(String packId) {
        return installedIds.contains(packId);
    }
}
