/*
 * Gson fills the fields from the offer config by name. The class has no constructor logic, so a
 * field missing from the JSON keeps its Java default: null, false or 0. Only the four image URLs
 * have setters; the other fields cannot be changed after parsing.
 */
package com.ixneren.ads.lib;

/**
 * One cross-promotion offer of the offer config. Its id is the promoted app's package name, or
 * ".x" for "com.ixneren.x". The image URLs point at the offer server until AdsLoader has fetched
 * the images; then they are the local files.
 */
public class Offer {
	/**
	 * AvailableAds.getRelevantAds compares this with the running app's id after expanding a
	 * leading dot.
	 */
	private String id;
	private String title;
	private String description;
	private boolean free;
	private boolean incentivized;
	/**
	 * ReferrerBuilder's query starts with "&", so it is meant to follow a URL that already has a
	 * query part.
	 */
	private String clickUrl;
	/**
	 * Zero when the config omits it.
	 */
	private int minAndroidVersion;
	/**
	 * Null, not an empty array, when the config omits the key.
	 */
	private String[] anchorApps;
	private String imageUrl;
	private String fullScreenUrl;
	private String menuIconUrl;
	private String landingPageImageUrl;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean isFree() {
		return free;
	}

	/**
	 * Whether the incentivized-download screen may show the offer.
	 */
	public boolean isIncentivized() {
		return incentivized;
	}

	/**
	 * The promoted app's store page; the referrer query is appended to it.
	 */
	public String getClickUrl() {
		return clickUrl;
	}

	/**
	 * The lowest Android API level the promoted app runs on.
	 */
	public int getMinAndroidVersion() {
		return minAndroidVersion;
	}

	/**
	 * Packages of which one must be installed for the offer to show; none means no such need.
	 */
	public String[] getAnchorApps() {
		return anchorApps;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getFullScreenUrl() {
		return fullScreenUrl;
	}

	public void setFullScreenUrl(String fullScreenUrl) {
		this.fullScreenUrl = fullScreenUrl;
	}

	public String getMenuIconUrl() {
		return menuIconUrl;
	}

	public void setMenuIconUrl(String menuIconUrl) {
		this.menuIconUrl = menuIconUrl;
	}

	public String getLandingPageImageUrl() {
		return landingPageImageUrl;
	}

	public void setLandingPageImageUrl(String landingPageImageUrl) {
		this.landingPageImageUrl = landingPageImageUrl;
	}
}
