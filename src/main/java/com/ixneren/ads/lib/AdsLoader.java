/*
 * Loads ad offers in the background and keeps the current set in memory. The constructor picks an
 * offer filter: a version, anchor and installed-package check, or a pass-through filter in debug
 * mode. It then starts AdsConfigLoaderThread with itself and a Handler. AdsDownloadTask downloads
 * the config, keeps the offers relevant to this app, and swaps each image URL for a file in
 * cacheDir. It then saves the result to disk, publishes it in availableAds and stores
 * last_refresh_time. cacheDir stays null until initCacheDir sets it, and until then every image
 * path becomes null.
 */
package com.ixneren.ads.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;

import app.settings.FeatureFlags;

import com.ixneren.common.FileUtils;
import com.ixneren.common.StringUtils;
import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.NetworkUtils;
import com.ixneren.common.android.ReferrerSource;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdsLoader {

	private static String logTag = "IxnerenAds";

	/**
	 * One worker thread shared by every instance, so tasks handed to it run one at a time, in
	 * submission order.
	 */
	static ExecutorService executor = Executors.newFixedThreadPool(1);

	/**
	 * Read once per instance, so changing the flag later does not change the filter an existing
	 * loader uses.
	 */
	boolean debugMode = FeatureFlags.isDebugMode();

	Context appContext;
	AvailableAds availableAds;
	private String cacheDir;
	/**
	 * Decides which parsed offers AvailableAds.getRelevantAds drops; fixed once the constructor
	 * returns.
	 */
	private AvailableAds.OfferFilter offerFilter;

	AdsLoader(Context context) {
		DebugLog.flushLogs();
		availableAds = new AvailableAds();
		appContext = context.getApplicationContext();
		offerFilter = new DefaultOfferFilter(context);
		if (debugMode) {
			DebugLog.logDebug(logTag, "Debug Mode: Not filtering offers.");
			offerFilter = new PassThroughOfferFilter();
		}

		// The no-argument Handler binds to the constructing thread's Looper, so the constructor
		// must run on a thread that has one.
		Handler mHandler = new Handler();

		new AdsConfigLoaderThread(this, "LoadAdsConfig", context, mHandler).start();
	}

	/**
	 * The inner separators are URL-encoded (%3D and %26), so the whole referrer travels as one
	 * query parameter. Campaign is appended as is. Example: source string "x", campaign "c", adId
	 * 5, not IxnerenAds gives "&referrer=utm_source%3Dx%26utm_campaign%3Dc%26utm_content%3D5".
	 */
	public static String buildReferrerQuery(ReferrerSource referrerSource, String campaign,
			Integer adId) {
		// For IxnerenAds sources a medium goes between source and campaign: source "x", campaign
		// "c" gives "...utm_source%3Dx%26utm_medium%3DIxnerenAds_v8%26utm_campaign%3Dc".
		String referrerQuery = "&referrer=utm_source%3D" + referrerSource.getReferrerString() + (referrerSource.isIxnerenAds() ? ("%26utm_medium%3DIxnerenAds_v8") : "") + "%26utm_campaign%3D" + campaign;
		// A null adId leaves utm_content out entirely rather than writing "null".
		if (adId != null) {
			referrerQuery += "%26utm_content%3D" + adId;
		}
		return referrerQuery;
	} 

	/**
	 * getExternalFilesDir returns null when shared storage is unavailable; cacheDir then keeps its
	 * old value and the case is only reported.
	 */
	final void initCacheDir(Context context) {
		File externalFilesDir = context.getExternalFilesDir(null);
		if (externalFilesDir != null) {
			cacheDir = FileUtils.joinPath(externalFilesDir.getAbsolutePath(), "ads");
			if (!FileUtils.exists(cacheDir)) {
				FileUtils.createDirectory(cacheDir, true);
			}
		} else {
			ErrorReporter2.getInstance().logMessage("null externalFilesDir in offerwall");
		}
	}

	public class AdsDownloadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			DebugLog.logDebug(logTag, "Starting ads background task.");
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			AdsConfigDownloader configDownloader = new AdsConfigDownloader();
			try {
				String adsRes = configDownloader.download(appContext);
				AvailableAds availableAds = AvailableAds.getRelevantAds(adsRes, ConfigKeys.getAppId(appContext), offerFilter);
				List<Offer> offers = availableAds.getOffers();
				downloadImages(offers);
				availableAds.serialize(ConfigKeys.getAvailableAdsFile(appContext).getAbsolutePath());
				AdsLoader.this.availableAds = availableAds;
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
				editor.putLong("last_refresh_time", System.currentTimeMillis());
				editor.apply();
				DebugLog.logDebug(logTag, "Finished successfully.");
				return true;
			} catch (IOException e) {
				DebugLog.logDebug(logTag, "error downloading ads to cache: ", e);
				return false;
			} catch (Throwable t) {
				DebugLog.logDebug(logTag, "UNEXPECTED error downloading ads to cache: ", t);
				return false;
			}
		}

		/**
		 * Each of the four image fields is replaced by a local path, and empty ones are left as
		 * they are. One IOException stops the loop and the task, so nothing from this run is
		 * saved.
		 */
		private void downloadImages(List<Offer> offers) throws IOException {
			for (Offer offer: offers) {
				DebugLog.logDebug(logTag, "Downloading: " + offer.getId() + " images.");
				String imageUrl = offer.getImageUrl();
				if (!StringUtils.isEmpty(imageUrl)) {
					offer.setImageUrl(downloadImage(imageUrl));
				}
				String fullScreenUrl = offer.getFullScreenUrl();
				if (!StringUtils.isEmpty(fullScreenUrl)) {
					offer.setFullScreenUrl(downloadImage(fullScreenUrl));
				}
				String menuIconUrl = offer.getMenuIconUrl();
				if (!StringUtils.isEmpty(menuIconUrl)) {
					offer.setMenuIconUrl(downloadImage(menuIconUrl));
				}
				String landingPageImageUrl = offer.getLandingPageImageUrl();
				if (!StringUtils.isEmpty(landingPageImageUrl)) {
					offer.setLandingPageImageUrl(downloadImage(landingPageImageUrl));
				}
			}
		}

		private String downloadImage(String urlString) throws IOException {
			if (StringUtils.isEmpty(urlString)) {
				DebugLog.logDebug(logTag, "skipping null download urlString");
				return null;
			}
			// The setter then stores this null, so the offer loses that image URL.
			if (cacheDir == null) {
				return null;
			}
			String fileName = FileUtils.getFileName(urlString);
			String filePath = FileUtils.joinPath(cacheDir, fileName);
			File outputFile = new File(filePath);
			if (outputFile.exists()) {
				DebugLog.logDebug(logTag, "skipping existing image for: " + urlString);
				return filePath;
			}
			NetworkUtils.downloadToFile(urlString, filePath);
			return filePath;
		}
	}

	/**
	 * Holds the empty AvailableAds from the constructor until a download task succeeds.
	 */
	AvailableAds getAvailableAds() {
		return availableAds;
	}

	/**
	 * Returning true drops the offer. An offer is dropped when it needs a newer SDK, when it lists
	 * anchor apps and none is installed, or when its own package is already installed.
	 */
	private class DefaultOfferFilter implements AvailableAds.OfferFilter {
		private final int sdkVersion;

		public DefaultOfferFilter(Context context) {
			sdkVersion = Build.VERSION.SDK_INT;
			
		}

		@Override
		public boolean shouldFilter(Offer curOffer) {
			try {
				int minVersion = curOffer.getMinAndroidVersion();
				String id = curOffer.getId();

				if (minVersion > sdkVersion) {
					DebugLog.logDebug(logTag, "filtering incompatible vesion: " + id + " requires: " + minVersion + " found: " + sdkVersion);
					return true;
				}

				String[] anchorApps = curOffer.getAnchorApps();
				// A null or empty anchor list skips this check; otherwise at least one listed
				// package must be installed.
				if (anchorApps != null && anchorApps.length != 0) {
					boolean foundAnchor = false;
					for (String anchor : anchorApps) {
						if (ConfigKeys.isPackageInstalled(appContext, anchor)) {
							foundAnchor = true;
							break;
						}
					}
					if (!foundAnchor) {
						DebugLog.logDebug(logTag, "filtering no anchor apps found for: " + id);
						return true;
					}
				}

				// Ids starting with '.' are relative to "com.ixneren": ".foo" becomes
				// "com.ixneren.foo". An empty id throws here and ends up in the catch below.
				if (id.charAt(0) == '.') {
					id = "com.ixneren" + id;
				}
				if (ConfigKeys.isPackageInstalled(appContext, id)) {
					DebugLog.logDebug(logTag, "filtering already installed: " + id);
					return true;
				}
			} catch (Throwable t) {
				ErrorReporter2.getInstance().logException(t);
				DebugLog.logDebug(logTag, "unexpected throwable: ", t);
				DebugLog.assertTrue(false);
			}
			
			return false;
		}

	}

	/**
	 * Keeps every offer; used in debug mode.
	 */
	private class PassThroughOfferFilter implements AvailableAds.OfferFilter {

		@Override
		public boolean shouldFilter(Offer offer) {
			return false;
		}
	}
}
