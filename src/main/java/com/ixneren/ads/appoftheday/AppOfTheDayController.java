/*
 * Keeps one process-wide native ad for the app-of-the-day feature. getInstance builds it once,
 * load() requests it, and the AdListener callbacks set loaded and notify an optional Callback. It
 * also picks a random banner drawable when built, opens AppOfTheDayActivity, which reads the same
 * ad back through getNativeAd and closes itself unless isLoaded() is true, and logs banner shows
 * and clicks to Analytics2.
 */
package com.ixneren.ads.appoftheday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.NativeAd;
import com.ixneren.common.Callback;
import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.Analytics2;

import java.util.Random;

import app.ads.DestinationUrls;

public class AppOfTheDayController implements AdListener {
	
	/**
	 * Created lazily on the first getInstance call; later calls ignore their context argument.
	 */
	private static AppOfTheDayController instance = null;
	
	private final NativeAd nativeAd;
	private boolean loaded;
	private Callback<Boolean> listener;
	private int bannerResourceId;
	
	public static AppOfTheDayController getInstance(Context context) {
		if (instance == null) {
			instance = new AppOfTheDayController(context);
		}
		return instance;
	}

	private AppOfTheDayController(Context context) {
		nativeAd = new NativeAd(context.getApplicationContext(), DestinationUrls.getUrl(DestinationUrls.Destination.PIQ_APP_OF_THE_DAY));
		nativeAd.setListener(this);
		// nextInt(4) yields 0 to 3, so the name is app_of_the_day_banner_0 through
		// app_of_the_day_banner_3; getIdentifier returns 0 if that drawable is not in the app
		// package.
		String resName = "app_of_the_day_banner_" + new Random().nextInt(4);
		bannerResourceId = context.getResources().getIdentifier(resName, "drawable", ConfigKeys.getPackageName(context));
	}
	
	/**
	 * Gets a callback when the offer is loaded from the server.
	 * Will get called even if the offer wasn't loaded (check with isLoaded()).
	 */
	public void setListener(Callback<Boolean> listener) {
		this.listener = listener;
	}
	
	public void load() {
		nativeAd.loadAd();
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public NativeAd getNativeAd() {
		return nativeAd;
	}

	@Override
	public void onLoaded(String adNetworkName) {
		DebugLog.flushLogs();
		// Only this callback sets loaded, and nothing here resets it, so after one success it
		// stays true.
		loaded = true;
		if (listener != null) {
			listener.onResult(true);
		}
	}

	@Override
	public void onFailedToLoad(AdError adError) {
		DebugLog.flushLogs();
		// The callback gets true on failure as well, so it signals only that loading finished;
		// loaded stays false.
		if (listener != null) {
			listener.onResult(true);
		}
	}

	@Override
	public void onClicked() {}

	@Override
	public void onDismissed() {}
	
	public void startAppOfTheDayActivity(Activity activity) {
    	Intent intent = new Intent(activity, AppOfTheDayActivity.class);
    	activity.startActivity(intent);
    }
	
	public int getBannerResourceId() {
		return bannerResourceId;
	}
	
	public void trackBannerShow() {
    	Analytics2.getInstance().logEvent("appOfTheDay", "bannerShown");
	}
	
	public void trackBannerClick() {
    	Analytics2.getInstance().logEvent("appOfTheDay", "bannerClicked");
	}
}
