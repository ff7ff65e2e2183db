package com.ixneren.photosuite;

import android.app.Application;

import app.ads.OnLoadInterstitial;
import app.settings.AppSettings;
import com.ixneren.common.android.AppInitializer;
import com.ixneren.common.android.experiments.Experiments;

/**
 * The app's start: runs the startup that the app's parts offer.
 */
public class PhotoSuiteApp extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    AppSettings.upgradeOldPrefs(this);
    AppInitializer.initialize(this, new AppInitializer.AppConfig.Builder()
        .initFlurry(this, getString(R.string.flurry_api_key))
        .enableFacebook(this)
        .enableGoogleAnalytics2(this, getString(R.string.ga_tracking_id), getResources().getInteger(R.integer.ga_sample_rate_percent))
        .setAdMobAppId(getString(R.string.admob_app_id))
        .setRemoteDefaults(AppSettings.getDefaultValues(), OnLoadInterstitial.getDefaultValues(), Experiments.getRemoteKeys())
        .build());
    AppSettings.getInstance(this);
    OnLoadInterstitial.init2(this, getString(R.string.on_load_interstitial_placement),
        getResources().getInteger(R.integer.on_load_interstitial_experiment_index), null);
  }
}
