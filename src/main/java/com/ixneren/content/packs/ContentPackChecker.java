/*
 * Decides whether to post the new-content notification. It reads the time of the last
 * notification, or the install time before the first one, and scans the catalog for visible,
 * uninstalled packs added after it. If there are any and posting is allowed, it posts and records
 * the current time, so the same packs are not announced twice.
 */
package com.ixneren.content.packs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import app.content.ContentPacks;
import app.content.PackManager;
import app.content.PackStore;

import com.ixneren.common.Callback;
import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.NotificationManagerHelper;
import com.ixneren.content.catalog.CatalogManager;
import com.ixneren.content.catalog.ContentPack;

/**
 * Tells the user about content packs that came after the last time they were told.
 */
public class ContentPackChecker {
	private static final String PREFS_NAME = "content_pack_checker";
	private static final String KEY_LAST_NOTIFIED = "lastNotified";

	/**
	 * Posts the new-content notification when the catalog holds a pack, neither hidden nor
	 * installed, added after the last such notification (before the first one: after the app was
	 * installed), and the user has pack notifications on.
	 *
	 * @param force post it even when the user turned pack notifications off
	 * @param callback told whether the notification was posted; may be null
	 * @param iconResId the notification's small icon
	 */
	public static void checkForNewContent(Context context, boolean force, Callback<Boolean> callback, int iconResId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Example: for an app installed at time T that has never notified, packs added before T
		// never count.
		long since = prefs.getLong(KEY_LAST_NOTIFIED, getFirstInstallTime(context));
		PackManager packManager = ContentPacks.getInstance().getPackManager();

		boolean hasNewContent = false;
		for (ContentPack pack : CatalogManager.getInstance(context).getCatalog().getAllContentPacks()) {
			if (!pack.isHidden() && !packManager.isInstalled(pack.getId()) && pack.addedAfter(since)) {
				hasNewContent = true;
			}
		}

		// force overrides only the user's setting; with no new pack, nothing is posted even when
		// forced.
		boolean notify = hasNewContent && (force || PackStore.getInstance(context).shouldShowNotifications());
		if (notify) {
			NotificationManagerHelper.getInstance().show(context, iconResId);
			// The time is stored only when something is posted, so packs found while notifications
			// were off are still announced once they are turned back on. apply writes in the
			// background, but the in-memory preferences already hold the new time for the next
			// call.
			prefs.edit().putLong(KEY_LAST_NOTIFIED, System.currentTimeMillis()).apply();
		}
		if (callback != null) {
			// The callback runs on the calling thread before return, with false when nothing was
			// posted.
			callback.onResult(notify);
		}
	}

	private static long getFirstInstallTime(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(ConfigKeys.getPackageName(context), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package makes since 0, the earliest possible time.
			return 0;
		}
	}
}
