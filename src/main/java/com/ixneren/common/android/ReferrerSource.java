/*
 * Enum of the places a referral can come from, each with a source name and a category. A map built
 * once from values() turns combined referrer strings back into constants. Unknown strings are
 * reported to ErrorReporter2 and mapped to SOURCE_ERROR instead of throwing. isIxnerenAds checks
 * only the category.
 */
package com.ixneren.common.android;

import java.util.HashMap;
import java.util.Map;

public enum ReferrerSource {
  DOC_LIST("DocList", "IxnerenAds"),
  OFFER_WALL("Offer", "IxnerenAds"),
  FULL_SCREEN_OFFER("FullScreenOffer", "IxnerenAds"),
  POST_SHARE_WALL_CARD("PostShareWall", "PromoCard"),
  GALLERY_FEED_CARD("GalleryFeed", "PromoCard"),
  HELP_SCREEN_CARD("HelpScreen", "PromoCard"),
  POST_EDIT_DIALOG("PostEdit", "Dialog"),
  PHOTOSUITE_DRAWER("PhotosuiteDrawer", "Drawer"),
  EDIT_SOUND("EditSound", "Native"),
  EDIT_IMAGE("EditImage", "Native"),
  PUSH_NOTIFICATION("Push", "Notification"),
  IN_APP_NOTIFICATION("InApp", "Notification"),
  MAIN_SHARE("Main", "Share"),
  PHOTOBOOTH_SHARE("Photobooth", "Share"),
  QUIZ_SHARE("Quiz", "Share"),
  DIFF_GAME_SHARE("DiffGame", "Share"),
  PLUGIN_EDIT("Edit", "Plugin"),
  PLUGIN_EDIT_CONTEXTUAL("EditContextual", "Plugin"),
  PLUGIN_PLAY("Play", "Plugin"),
  SOURCE_ERROR("Undefined", "Error");


	private String referrerString;
	private String category;
	
	private ReferrerSource(String src, String category) {
		this.category = category;
		// The lookup key is category, dash, source, so DOC_LIST becomes "IxnerenAds-DocList".
		// fromReferrerString expects this combined form, not the bare source name.
		this.referrerString = category + "-" + src;
	}
	
	/**
	 * Filled by the static block after all constants exist; each category-source pair is distinct,
	 * so no entry overwrites another.
	 */
	private static Map<String, ReferrerSource> bySourceString; 
	
	static {
		
		ReferrerSource[] vals = ReferrerSource.values();
		bySourceString = new HashMap<String, ReferrerSource>(vals.length);
		for (ReferrerSource rs:vals) {
			bySourceString.put(rs.referrerString, rs);
		}
	}
	
	/**
	 * "Share-Quiz" returns QUIZ_SHARE, while the bare "Quiz" is unknown and yields SOURCE_ERROR; a
	 * null string also misses in the HashMap and yields SOURCE_ERROR.
	 */
	public static ReferrerSource fromReferrerString(String r) {
		ReferrerSource rs = bySourceString.get(r);
		if (rs == null) {
			// The string does not belong to an existing referrer. Report this
			// and return the default error referrer.
			IllegalStateException e = new IllegalStateException("Unknown referrer source string: " + r);
			ErrorReporter2.getInstance().logException(e);
			rs = SOURCE_ERROR;
		}
		return rs;
	}
	
	public String getReferrerString() {
		return referrerString;
	}
	
	public boolean isIxnerenAds() {
		// True for the three constants in the IxnerenAds category: DOC_LIST, OFFER_WALL and
		// FULL_SCREEN_OFFER.
		return category.equals("IxnerenAds");
	}
	
}
