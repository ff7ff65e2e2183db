/*
 * Compares each catalog pack with the stored pack of the same id by serializing both with Gson and
 * comparing the JSON text; any difference replaces the stored pack. Packs new to the store are
 * added without being marked updated, and packs found only in the store are left alone. The store
 * is written once at the end, and only if anything changed.
 */
package app.content;

import android.content.Context;

import com.google.gson.Gson;
import com.ixneren.content.catalog.CatalogManager;
import com.ixneren.content.catalog.ContentPack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Brings the packs kept in the store up to date with the catalog. A pack the store already held
 * whose definition changed is recorded as updated, with the time.
 */
class RefreshThread extends Thread {
    private final PackStore packStore;
    private final Context context;

    RefreshThread(PackStore packStore, Context context) {
        super("PackStoreRefresh");
        this.packStore = packStore;
        this.context = context;
    }

    @Override
    public void run() {
        List<ContentPack> catalogPacks = CatalogManager.getInstance(context).getCatalog().getAllContentPacks();
        Gson gson = new Gson();
        Map<String, String> storedJson = new HashMap<>();
        for (ContentPack pack : packStore.getPacks()) {
            storedJson.put(pack.getId(), gson.toJson(pack));
        }
        Set<String> updatedIds = packStore.getUpdatedIds();
        // Copied, so new times go into a separate map that is handed back through setUpdateTimes.
        Map<String, Long> updateTimes = new HashMap<>(packStore.getUpdateTimes());
        boolean changed = false;
        for (ContentPack pack : catalogPacks) {
            String oldJson = storedJson.get(pack.getId());
            if (oldJson == null || !oldJson.equals(gson.toJson(pack))) {
                packStore.putPack(pack);
                changed = true;
                // Only a pack that was stored before counts as updated; a catalog pack whose id
                // had no stored JSON is just added.
                if (oldJson != null) {
                    updatedIds.add(pack.getId());
                    updateTimes.put(pack.getId(), System.currentTimeMillis());
                }
            }
        }
        if (changed) {
            packStore.setUpdatedIds(updatedIds);
            packStore.setUpdateTimes(updateTimes);
            packStore.save(context);
        }
    }
}
