package com.ixneren.ads.lib;

import android.content.Context;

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
}
