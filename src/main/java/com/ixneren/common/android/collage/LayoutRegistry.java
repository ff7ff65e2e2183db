/*
 * Keeps a process-wide registry of collage layouts, filled through the static register method and
 * keyed by layout id. The first layout registered for an id wins, and each registration also
 * updates the largest hole count seen. Instance lookups answer from the same static map,
 * preferring a layout carried by the collage itself.
 */
package com.ixneren.common.android.collage;

import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LayoutRegistry {
	
    private static final String TAG = "LayoutRegistry";

	private static Map<String,Layout> layoutsById = new HashMap<String, Layout>();
    private static List<Layout> layoutList = new ArrayList<Layout>();
    /**
     * Largest number of holes among all registered layouts; it stays 0 until the first layout is
     * registered.
     */
    private static int maxHoleCount = 0;
    private static List<Layout>[] layoutBuckets = new List[10];

    public static void register(Layout layout) {
    	String layoutId = layout.getId();
    	// A duplicate id is logged and ignored, so the first layout stays in both the map and the
    	// list.
    	if (layoutsById.containsKey(layoutId)) {
    		DebugLog.logError(TAG, "Skipping already added layout: " + layoutId);
    		return;
    	}
    	
    	layoutsById.put(layoutId, layout);
        layoutList.add(layout);
        maxHoleCount = Math.max(layout.getHoles().size(), maxHoleCount);
    }
    
    /**
     * Returns the collage's own layout if it has one, otherwise
     * the registered layout with the collage's layout id.
     */
    public Layout getLayoutFor(Collage collage) {
        
        if (collage.getLayout() != null) {
            return collage.getLayout();
        }

		// Null when no layout was registered under the collage's layout id.
		return layoutsById.get(collage.getLayoutId());
    }
    
    public Layout getLayoutById(String layoutId) {
      return layoutsById.get(layoutId);
    }
}
