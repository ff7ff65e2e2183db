package app.content;

import android.content.Context;

import com.google.gson.Gson;
import com.ixneren.common.android.ErrorReporter;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.preferences.ObfuscatedPreferences;
import com.ixneren.common.android.preferences.PreferencesProvider;
import com.ixneren.content.catalog.ContentPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Content pack data store.
 */
public class PackStore {
    private static PackStore instance;
    private Set<String> installedIds;
    private Set<String> updatedIds;
    private Map<String, ContentPack> packs;
    private boolean showNotifications;
    private Map<String, Long> installTimes;
    private Map<String, Long> updateTimes;
    private boolean hasSeenNewAlerts;
    private List<String> recentlyUsed;

    /**
     * Each key is read with a default, so a first run starts with empty collections, notifications
     * on and new alerts unseen.
     */
    private PackStore(Context context) {
        ObfuscatedPreferences prefs = PreferencesProvider.get(context);
        installedIds = prefs.getStringSet("com.ixneren.contentpacks.ip", new HashSet<String>());
        updatedIds = prefs.getStringSet("com.ixneren.contentpacks.up", new HashSet<String>());
        showNotifications = prefs.getBoolean("com.ixneren.contentpacks.sn", true);
        updateTimes = prefs.getLongMap("com.ixneren.contentpacks.ut", new HashMap<String, Long>());
        // This key must match the one in save character for character, or stored install times are
        // not read back.
        installTimes = prefs.getLongMap("com.ixneren.conttentpacks.it", new HashMap<String, Long>());
        hasSeenNewAlerts = prefs.getBoolean("com.ixneren.contentpacks.hsrnai", false);
        recentlyUsed = prefs.getStringList("com.ixneren.contentpacks.rus", new ArrayList<String>());
        List<String> serializedPacks = prefs.getStringList("com.ixneren.contentpacks.dap", new ArrayList<String>());
        loadPacks(context, serializedPacks);
    }

    /**
     * Synchronized so that concurrent first calls build only one store; the application context
     * keeps an activity from being held.
     */
    public static synchronized PackStore getInstance(Context context) {
        if (instance == null) {
            instance = new PackStore(context.getApplicationContext());
        }
        return instance;
    }

    private void loadPacks(Context context, List<String> serializedPacks) {
        Gson gson = new Gson();
        packs = new HashMap<>(serializedPacks.size());
        boolean hadErrors = false;
        for (String serializedPack : serializedPacks) {
            try {
                ContentPack pack = gson.fromJson(serializedPack, ContentPack.class);
                // Packs are keyed by id, so a later JSON entry with the same id replaces an
                // earlier one.
                putPack(pack);
            } catch (Throwable t) {
                ErrorReporter reporter = ErrorReporter2.getInstance();
                reporter.logMessage("Malformed json:"  + serializedPack);
                reporter.logMessage("Entire value:"  + serializedPacks);
                reporter.logException(t);
                hadErrors = true;
            }
        }
        if (hadErrors){
            // Drop packs in json format that have errors.
            save(context);
        }
    }

    private List<String> serializePacks() {
        Gson gson = new Gson();
        List<String> serializedPacks = new ArrayList<>(packs.size());
        for (ContentPack pack : packs.values()) {
            String json = gson.toJson(pack);
            // A pipe in any pack's JSON is reported, then replaced by a space before storing, e.g.
            // a title "A|B" is saved as "A B".
            if (json.contains("|")){
                ErrorReporter2.getInstance().logException(new IllegalStateException("Replacing pipes in json with blanks: " + json));
                json  = json.replace("|", " ");
            }
            serializedPacks.add(json);
        }
        return serializedPacks;
    }

    /**
     * Returns a copy, so the caller's changes reach the store only through setInstallTimes.
     */
    synchronized Map<String, Long> getInstallTimes() {
        Map<String, Long> map = new HashMap<>();
        map.putAll(installTimes);
        return map;
    }

    void putPack(ContentPack pack) {
        packs.put(pack.getId(), pack);
    }

    /**
     * Moves an id to the front and removes any earlier copy, so each id appears once: [b, a]
     * marked with a gives [a, b]. The list length is not capped, and nothing is saved here.
     */
    public void markRecentlyUsed(String packId) {
        int currentIndex = recentlyUsed.indexOf(packId);
        if (currentIndex >= 0) {
            recentlyUsed.remove(currentIndex);
        }
        recentlyUsed.add(0, packId);
    }

    synchronized void setInstallTimes(Map<String, Long> installTimes) {
        // Keeps the caller's map object itself, so later changes the caller makes to it are seen
        // here.
        this.installTimes = installTimes;
    }

    void setInstalledIds(Set<String> installedPackIds) {
        this.installedIds = new HashSet<>(installedPackIds);
    }

    public void setShowNotifications(boolean showNotifications) {
        this.showNotifications = showNotifications;
    }

    /**
     * Returns the live set, not a copy; PackManager keeps this reference.
     */
    Set<String> getInstalledIds() {
        return installedIds;
    }

    /**
     * Writes every field, then commits once; fields changed only in memory are lost if this is
     * never called.
     */
    public synchronized void save(Context context) {
        ObfuscatedPreferences prefs = PreferencesProvider.get(context);
        prefs.putStringSet("com.ixneren.contentpacks.ip", installedIds);
        prefs.putStringSet("com.ixneren.contentpacks.up", updatedIds);
        prefs.putBoolean("com.ixneren.contentpacks.sn", showNotifications);
        prefs.putLongMap("com.ixneren.contentpacks.ut", updateTimes);
        prefs.putLongMap("com.ixneren.conttentpacks.it", installTimes);
        prefs.putBoolean("com.ixneren.contentpacks.hsrnai", hasSeenNewAlerts);
        prefs.putStringList("com.ixneren.contentpacks.rus", recentlyUsed);
        List<String> serializedPacks = serializePacks();
        prefs.putStringList("com.ixneren.contentpacks.dap", serializedPacks);
        prefs.commit();
    }

    void setUpdateTimes(Map<String, Long> updateTimes) {
        this.updateTimes = updateTimes;
    }

    synchronized void setUpdatedIds(Set<String> updatedPackIds) {
        this.updatedIds = new HashSet<>(updatedPackIds);
    }

    Collection<ContentPack> getPacks() {
        // A live view of the pack map, not a snapshot.
        return packs.values();
    }

    public void startRefresh(Context context) {
        context = context.getApplicationContext();
        // The refresh runs on a new thread with the application context.
        new RefreshThread(this, context).start();
    }

    public List<String> getRecentlyUsed() {
        return recentlyUsed;
    }

    Map<String, Long> getUpdateTimes() {
        return updateTimes;
    }

    synchronized Set<String> getUpdatedIds() {
        return new HashSet<>(updatedIds);
    }

    public boolean shouldShowNotifications() {
        return showNotifications;
    }
}
