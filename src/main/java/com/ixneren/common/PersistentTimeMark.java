/*
 * Stores a timestamp that survives restarts, in a SharedPreferences file named after the mark,
 * under the key "last". The constructor starts the read in the background, and the read releases
 * readState when it finishes. Every getter and setter first waits on that latch, and isExpired
 * compares the time elapsed since the mark with the interval.
 */
package com.ixneren.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.concurrency.Latch;

/**
 * A mark in time that is saved between runs
 */
public class PersistentTimeMark {

	/*package*/ final String name;
	/**
	 * Example: interval 60000 and a mark at 1000; at 61000 the elapsed 60000 is at least 60000, so
	 * the mark is expired.
	 */
	private final long intervalMillis;

	/*package*/ SharedPreferences prefs;
	/*package*/ Latch readState = new Latch();
	/*package*/ long lastMarkTime;

	/*package*/ final static String logTag = "PersistentTimeMark";

	public PersistentTimeMark(Context context, long intervalMillis, String name) {
		this.intervalMillis = intervalMillis;
		this.name = name;
		loadLastMarkTime(context);
	}

	private void loadLastMarkTime(final Context context) {
		DebugLog.assertTrue(!readState.isReleased(), name + ": should only be called if not read already");

		Runnable runMe = new Runnable() {

			@Override
			public void run() {
				prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
				// Defaults to 0 when the key is missing, so a mark that was never set counts as
				// expired for any interval up to the current epoch time.
				lastMarkTime = prefs.getLong("last", 0);
				readState.release();
				DebugLog.logDebug(logTag, name + ": done reading. lastMarkTime: " + TimeUtils.formatTimestamp(lastMarkTime));
			}
		};

		ConfigKeys.runInBackground(runMe);
	}

	private void saveMarkTime() {
		DebugLog.logDebug(logTag, name + ": Updating lastMarkTime: " + TimeUtils.formatTimestamp(lastMarkTime));
		DebugLog.assertTrue(prefs != null);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("last", lastMarkTime);
		// apply writes to disk asynchronously; the in-memory lastMarkTime is already updated.
		editor.apply();
	}

	public void setMarkTime(long now) {
		// Waits for the background read, so prefs is set and the read cannot overwrite this mark.
		getMarkTime();
		lastMarkTime = now;
		saveMarkTime();
	}

	public long getMarkTime() {
		try {
			// Waits on the latch the background read releases, passing 2000 as the limit. If
			// interrupted it returns 0, which isExpired treats as never marked.
			this.readState.await(2000);
		} catch (InterruptedException e) {
			ErrorReporter2.getInstance().logException(e);
			return 0;
		}
		return lastMarkTime;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() - getMarkTime() >= intervalMillis;
	}

	public void markNow() {
		setMarkTime(System.currentTimeMillis());
	}
}
