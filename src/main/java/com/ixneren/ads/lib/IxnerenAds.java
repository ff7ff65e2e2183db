/*
 * Holds one AdsLoader behind a static instance. init builds a new loader and replaces any earlier
 * instance, and get returns null until init has run. The getters read whatever offers the loader
 * holds at the moment of the call.
 */
package com.ixneren.ads.lib;

import android.content.Context;

import com.ixneren.common.android.AnalyticsTracker;

import java.util.List;

/**
 * The app's cross-promotion offers. The app's start calls init, which starts loading them;
 * get() serves them to the screens that show them.
 */
public class IxnerenAds {
	private static IxnerenAds instance;

	private final AdsLoader adsLoader;

	private IxnerenAds(AdsLoader adsLoader) {
		this.adsLoader = adsLoader;
	}

	/**
	 * Call on the main thread.
	 */
	public static void init(Context context) {
		instance = new IxnerenAds(new AdsLoader(context));
	}

	public static IxnerenAds get() {
		return instance;
	}

	public AvailableAds getAvailableAds() {
		return adsLoader.getAvailableAds();
	}

	public List<Offer> getOffers() {
		return getAvailableAds().getOffers();
	}

	/**
	 * Records, on the ads tracker, that the user left for the store to install the offer's app.
	 */
	public void trackInstallation(Context context, String offerId) {
		// Logged with "IxnerenAds" and "Installation" and the offer id; the final argument is
		// null.
		AnalyticsTracker.getInstance(context).logUserEvent("IxnerenAds", "Installation", offerId, null);
	}
}
