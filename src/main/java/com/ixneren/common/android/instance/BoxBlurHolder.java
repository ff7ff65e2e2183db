/*
 * Keeps one process-wide SharedInstance in a static field. setInstance must be called before
 * getInstance, which checks this through DebugLog.assertTrue and then returns what is stored, or
 * null.
 */
package com.ixneren.common.android.instance;

import com.ixneren.common.android.DebugLog;

public class BoxBlurHolder {
	private static SharedInstance instance = null;
	
	public static SharedInstance getInstance() {
    DebugLog.assertTrue(instance != null, "Must call setInstance before getInstance");
    return instance;
	}
	
	public static void setInstance(SharedInstance sharedInstance) {
		instance = sharedInstance;
	}

}
