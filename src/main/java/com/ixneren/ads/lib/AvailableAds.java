/*
 * Holds the offer list that Gson reads and writes. getRelevantAds builds it from the downloaded
 * config, serialize and deserialize keep it in a file, and the picking methods read it. getOffers
 * returns the list field itself, so a caller that changes the list changes this instance.
 */
package com.ixneren.ads.lib;

import com.google.gson.Gson;
import com.ixneren.common.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The offers an app shows. The offer config and the stored copy are this class in JSON:
 * {"offers": [{"id": ".pcm", "title": ..., "menuIconUrl": ..., ...}, ...]}.
 */
public class AvailableAds {

	public interface OfferFilter {
		/**
		 * @return true to drop the offer
		 */
		boolean shouldFilter(Offer offer);
	}

	private List<Offer> offers = new ArrayList<Offer>();

	public List<Offer> getOffers() {
		return offers;
	}

	/**
	 * One of the incentivized offers, picked at random; null when there is none.
	 */
	public Offer getRandomIncentivizedOffer() {
		// Builds a fresh list on each call, and a new Random is made each call, so every
		// incentivized offer has an equal chance.
		List<Offer> incentivizedOffers = new ArrayList<Offer>();
		for (Offer offer : offers) {
			if (offer.isIncentivized()) {
				incentivizedOffers.add(offer);
			}
		}
		if (incentivizedOffers.isEmpty()) {
			return null;
		}
		return incentivizedOffers.get(new Random().nextInt(incentivizedOffers.size()));
	}

	/**
	 * The offers of the config that the app with the id shows: those the filter keeps, except the
	 * one for the app itself.
	 */
	static AvailableAds getRelevantAds(String config, String appId, OfferFilter offerFilter) {
		AvailableAds relevantAds = new AvailableAds();
		for (Offer offer : new Gson().fromJson(config, AvailableAds.class).offers) {
			// An id like ".pcm" is compared as "com.ixneren.pcm", so the app's own offer is
			// skipped whether the config writes the id short or in full. The filter still receives
			// the offer with its id as written.
			String id = offer.getId().startsWith(".") ? "com.ixneren" + offer.getId() : offer.getId();
			if (!id.equals(appId) && !offerFilter.shouldFilter(offer)) {
				relevantAds.offers.add(offer);
			}
		}
		return relevantAds;
	}

	void serialize(String path) throws IOException {
		FileUtils.writeUtf8File(path, new Gson().toJson(this));
	}

	/**
	 * The offers that serialize stored at the path.
	 */
	static AvailableAds deserialize(String path) throws IOException {
		return new Gson().fromJson(FileUtils.readFileAsString(path), AvailableAds.class);
	}
}
