/*
 * Does its file work on its own named thread, then hands control back through the loader's
 * Handler, so the download task is started from the handler's thread and not from this one. The
 * stored offers are assigned to the loader's availableAds field directly from this thread.
 */
package com.ixneren.ads.lib;

import android.content.Context;
import android.os.Handler;

import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.ErrorReporter2;

import java.io.File;

/**
 * Starts a loader's work off the UI thread: makes its image cache folder and reads the offers the
 * last download stored, then has the loader's handler start the download of the current config.
 */
class AdsConfigLoaderThread extends Thread {
	private final AdsLoader loader;
	private final Context context;
	private final Handler handler;

	AdsConfigLoaderThread(AdsLoader loader, String name, Context context, Handler handler) {
		super(name);
		this.loader = loader;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		loader.initCacheDir(context);
		File storedAds = ConfigKeys.getAvailableAdsFile(context);
		if (storedAds.exists()) {
			try {
				loader.availableAds = AvailableAds.deserialize(storedAds.getAbsolutePath());
			} catch (Exception e) {
				ErrorReporter2.getInstance().logException(e);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				loader.new AdsDownloadTask().executeOnExecutor(AdsLoader.executor);
			}
		});
	}
}
