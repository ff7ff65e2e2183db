/*
 * Joins source, campaign and the optional ad id without encoding them. "%3D" and "%26" are the
 * encoded "=" and "&", so all the utm parameters nest inside the single referrer value.
 */
package com.ixneren.ads.lib;

/**
 * The referrer query appended to a store link, in the form of AdsLoader.buildReferrerQuery, for a
 * source named by a plain string rather than a ReferrerSource.
 */
class ReferrerBuilder {

	static String build(String source, String campaign, Integer adId) {
		String referrerQuery = "&referrer=utm_source%3D" + source + "%26utm_campaign%3D" + campaign;
		// For example, build("menu", "promo", 7) ends with "%26utm_content%3D7"; a null id leaves
		// that part out.
		if (adId != null) {
			referrerQuery += "%26utm_content%3D" + adId;
		}
		return referrerQuery;
	}
}
