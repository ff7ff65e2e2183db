/*
 * Keeps loaded image sources by key and frees those not needed at the current second of a video.
 * The constructor precomputes, per second, the keys to keep; loadItem stores a source (and, for a
 * cropped one, its uncropped source) in entries; evictOutside then releases and drops every entry
 * whose key is not in that second's set, and releaseAll releases everything.
 */
package com.ixneren.common.android.video;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SourceCache {

    public Map<String, ImageSource> entries = new HashMap<String, ImageSource>();
    public Set<String>[] keepSets;
    public int currentIndex = -1;

    public SourceCache(int videoDurationInSeconds, List<TimedItem> items) {
        keepSets = (Set<String>[]) new Set[videoDurationInSeconds];
        for (int i = 0; i < videoDurationInSeconds; i++) {
            keepSets[i] = new HashSet<String>();
        }

        for (TimedItem item : items) {
            if (!(item instanceof SourceItem)) {
                continue;
            }
            SourceItem sourceItem = (SourceItem) item;

            // Keys are kept from five seconds before an item starts, so a source loaded ahead of
            // time is not evicted before it is used.
            int minPreloadKeepTimeStart = 5;

            int fromTime = item.getStartTime() / 1000;
            // Example: start 7000 ms and end 10000 ms give fromTime 7 and until 9999 / 1000 = 9,
            // so seconds 2 through 9 keep the key; until must stay below videoDurationInSeconds to
            // index keepSets.
            int until = (item.getEndTime() - 1) / 1000;

            for (int i = Math.max(0, fromTime - minPreloadKeepTimeStart); i <= until; i++) {
                ImageSource source = sourceItem.getSource();
                if (source == null) {
                    continue;
                }

                String key = source.getKey();
                if (key != null) {
                    keepSets[i].add(key);
                }

                // The uncropped key is kept as well, because cacheEntry also stores a cropped
                // source's underlying source.
                if (source instanceof CroppedSource) {
                    String preCutKey = ((CroppedSource) source).getSource().getKey();
                    if (preCutKey != null) {
                        keepSets[i].add(preCutKey);
                    }
                }

            }
        }
    }

    private void cacheEntry(Context context, ImageSource newSource, int videoWidth, int videoHeight) {
        String key = newSource.getKey();
        ImageSource source = entries.get(key);

        // An entry already stored under the same key wins, and newSource is then not stored.
        if (source == null) {
            entries.put(key, newSource);
        }

        // Add key for pre-cropped sources for crop+use cases.
        if ((newSource instanceof CroppedSource)) {
            cacheEntry(context, ((CroppedSource) newSource).getSource(), videoWidth, videoHeight);
        }
    }

    public void releaseAll(Context context) {
        for (ImageSource source : entries.values()) {
            source.release(context);
        }
        entries.clear();
    }


    public void evictOutside(Context context, int timeInSeconds) {
        // currentIndex starts at -1, so the first call always runs, while repeated calls for the
        // same second do nothing.
        if (this.currentIndex == timeInSeconds) {
            return;
        }

        Set<String> keepSet = keepSets[timeInSeconds];
        Iterator<String> keyIterator = entries.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            if (keepSet.contains(key)) {
                continue;
            } else {
                // not needed for the current second -> release and evict
                ImageSource sourceToEvict = entries.get(key);

                sourceToEvict.release(context);
                // Removing through the iterator keeps the key-set iteration valid.
                keyIterator.remove();
            }
        }
        currentIndex = timeInSeconds;
    }

    public void loadItem(Context context, SourceItem item, int videoWidth, int videoHeight) {
        ImageSource source = item.getSource();
        if (source != null) {
            cacheEntry(context, source, videoWidth, videoHeight);
        }

    }
}
