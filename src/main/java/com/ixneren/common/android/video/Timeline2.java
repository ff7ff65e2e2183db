/*
 * Builds an ordered list of timed items, each wrapping an image source shown between a start and
 * end time in milliseconds. Every insert and append goes through insertItem, which first
 * canonicalizes the source by key.
 */
package com.ixneren.common.android.video;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Timeline of image sources.
 */
public class Timeline2 {
    private List<TimedItem> items = new ArrayList<>();
    private Map<String, ImageSource> cache = new HashMap<>();

    /**
     * Returns the first source registered under the same key, so items with equal keys share one
     * instance and its rendered state.
     */
    private ImageSource canonicalize(ImageSource source) {
        String key = source.getKey();
        ImageSource old = cache.get(key);
        if (old != null) {
            return old;
        }
        cache.put(source.getKey(), source);
        return source;
    }

    public SourceItem appendColor(int color, int startTimeMs, int endTimeMs) {
        return insertColor(items.size(), color, startTimeMs, endTimeMs);
    }

    public SourceItem insertColor(int  itemIndex, int color, int startTimeMs, int endTimeMs) {
        return insertItem(itemIndex, new ColorSource(color), startTimeMs, endTimeMs);
    }

    public SourceItem insertBitmap(int itemIndex, Bitmap bitmap, int startTimeMs, int endTimeMs) {
        return insertItem(itemIndex, new BitmapSource(bitmap), startTimeMs, endTimeMs);
    }

    /**
     * itemIndex follows List.add: 0 through items.size() inclusive, where items.size() appends.
     */
    public SourceItem insertItem(int itemIndex, ImageSource source, int startTimeMs, int endTimeMs) {
        source = canonicalize(source);

        SourceItem item = SourceItem.create(source, startTimeMs, endTimeMs);
        items.add(itemIndex, item);
        return item;
    }

    public SourceItem appendBitmap(Bitmap bitmap, int startTimeMs, int endTimeMs) {
        return insertBitmap(items.size(), bitmap, startTimeMs, endTimeMs);
    }

    public SourceItem appendItem(ImageSource source, int startTimeMs, int endTimeMs) {
        return insertItem(items.size(), source, startTimeMs, endTimeMs);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<TimedItem> getItems() {
        return items;
    }
}
