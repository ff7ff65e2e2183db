package com.ixneren.ads.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.ads.AdSettings2;
import com.cyleno.mediation.BannerView;
import com.ixneren.common.android.DebugLog;

/**
 * Places a BannerView as a sibling of the layout's banner_marker view and controls the visibility
 * of the marker and its optional wrapper.
 */
public class BannerManager {

	/**
	 * Shared by every instance. It must be set through setSlotId before create is called.
	 */
	private static String slotId;

	private BannerView bannerView;
	private boolean removed = false;
	private View bannerMarker;
	private View bannerMarkerWrapper;

	private BannerManager(Activity activity) {
		bannerMarker = activity.findViewById(R.id.banner_marker);
		bannerMarkerWrapper = activity.findViewById(R.id.banner_marker_wrapper);

		// When banners are not allowed, no view is created. bannerView stays null, so pause,
		// resume and destroy do nothing.
		if (!AdSettings2.isEnabled(AdSettings2.AdType.BANNER)) {
			DebugLog.logDebug("Ads", "May not show ads. will remove ad screen space.");
			removeAdSpace(activity);
			return;
		}

		DebugLog.assertTrue(slotId != null, "Set slot id (static) before initializing a BannerManager");
		DebugLog.assertTrue(bannerMarker != null);
		addBannerView(activity);
	}

	/**
	 * Creates an instance of BannerManager for the given activity
	 * 
	 * The activity contents view (the xml layout) *MUST* include a banner_marker view, which we will use to add the banner view to a parent hierarchy.
	 * 
	 * Optionally, the banner_marker view may be wrapped inside a banner_marker_wrapper view. That view will be used mainly to hide any extra space we may need to show if
	 * BannerManager.hideBannerAndRemoveSpace is called. If there is no such wrapper view, then the banner_marker view will be used instead.
	 */
	public static BannerManager create(Activity activity) {
		return new BannerManager(activity);
	}

	public static void setSlotId(String slotId) {
		BannerManager.slotId = slotId;
	}

	/**
	 * Either view may be absent from the layout. Whichever exists is set to GONE.
	 */
	public static void removeAdSpace(Activity activity) {
		DebugLog.flushLogs();
		View bannerMarker = activity.findViewById(R.id.banner_marker);
		View wrapper = activity.findViewById(R.id.banner_marker_wrapper);
		DebugLog.assertTrue(wrapper != null,"can't remove ad screen space if no wrapper was specified in the layout file.");
		if (bannerMarker != null)
			bannerMarker.setVisibility(View.GONE);
		if (wrapper  != null)
			wrapper.setVisibility(View.GONE);
	}

	private void addBannerView(Activity activity) {
		// Once destroy or hideBanner has run, no banner is added again.
		if (removed) {
			DebugLog.logDebug("Ads", "called, but already removed.");
			return;
		}
		DebugLog.flushLogs();

		// Parent of bannerMarker, where the banner view is added
		ViewGroup bannerParent = (ViewGroup) bannerMarker.getParent();

		// The previous banner is paused, destroyed and detached before its replacement is added to
		// the same parent.
		if (bannerView != null) {
			DebugLog.logDebug("Ads", "removing old view");
			bannerView.pause();
			bannerView.destroy();
			bannerParent.removeView(bannerView);
		}

		BannerView bv = new BannerView(activity.getApplicationContext(), slotId);
		DebugLog.logDebug("Ads", "adding ad view");
		bannerParent.addView(bv);
		bannerView = bv;

		bannerMarker.setVisibility(View.VISIBLE);
		if (bannerMarkerWrapper != null)
			bannerMarkerWrapper.setVisibility(View.VISIBLE);
	}

	/**
	 * Only sets removed and destroys the banner. The view stays in the hierarchy.
	 */
	public void destroy() {
		removed = true;
		if (bannerView != null) {
			bannerView.destroy();
		}
	}

	public void hideBanner(Activity activity, boolean keepScreenSpace) {
		removed = true;
		DebugLog.logVerbose("keepScreenSpace? " + keepScreenSpace);
		if (bannerView != null) {
			bannerView.pause();
			bannerView.destroy();
		}

		// The wrapper's layout height is pinned to its current measured height, so the space stays
		// after the banner goes. A wrapper 50 px tall stays 50 px. This is done only when a banner
		// view exists.
		if (keepScreenSpace) {
			// Fix the wrapper's height to its current height so the screen space is kept
			if (bannerView != null) {
				if (bannerMarkerWrapper != null) {
					bannerMarkerWrapper.getLayoutParams().height = bannerMarkerWrapper.getHeight();
				}
				bannerView.setVisibility(View.GONE);
				if (bannerMarker != null) {
					bannerMarker.setVisibility(View.GONE);
				}
			}

		} else {
			removeAdSpace(activity);
			if (bannerView != null) {
				bannerView.setVisibility(View.GONE);
			}
		}
	}

	public boolean isBannerVisible() {
		// A visible wrapper counts as a visible banner even if the banner view itself is hidden.
		if (bannerMarkerWrapper != null && bannerMarkerWrapper.getVisibility() == View.VISIBLE) {
			return true;
		}
		return bannerView != null && bannerView.getVisibility() == View.VISIBLE;
	}

	public void pause() {
		if (bannerView != null) {
			bannerView.pause();
		}
	}

	public void hideBannerAndRemoveSpace(Activity activity) {
		hideBanner(activity, false);
	}

	public void resume() {
		if (bannerView != null) {
			bannerView.resume();
		}
	}
}
