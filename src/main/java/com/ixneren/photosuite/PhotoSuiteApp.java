/*
 * Runs the app-wide startup once per process, in a fixed order. Old preferences are upgraded,
 * analytics, ads and remote defaults are configured, then settings, content packs, startup tasks
 * and the launch interstitial are set up. After that come the pack refresh, the ads library, the
 * app-of-the-day load and the alarm. As the pack manager's install listener, the app also loads
 * fonts from packs installed while it runs.
 */
package com.ixneren.photosuite;

import android.app.Application;

import app.ads.DestinationUrls;
import app.ads.OnLoadInterstitial;
import app.content.ContentPacks;
import app.content.PackManager;
import app.content.PackStore;
import app.settings.AppSettings;
import app.settings.StartupTasks;
import com.ixneren.ads.appoftheday.AppOfTheDayController;
import com.ixneren.ads.lib.IxnerenAds;
import com.ixneren.common.FileUtils;
import com.ixneren.common.android.AppInitializer;
import com.ixneren.common.android.experiments.Experiments;
import com.ixneren.common.android.textrendering.FontManager;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.photosuite.drawer.PhotoSuiteDrawer;
import com.ixneren.photosuite.editor.DocumentStorage;
import com.ixneren.photosuite.editor.GlobalBroadcastReceiver;

import java.util.concurrent.Callable;

/**
 * The app's start: runs the startup that the app's parts offer.
 */
public class PhotoSuiteApp extends Application implements PackManager.InstallListener {
  @Override
  public void onCreate() {
    super.onCreate();
    // Runs first, before any of the setup below touches AppSettings.
    AppSettings.upgradeOldPrefs(this);
    // Defaults from settings, the interstitial, experiments and the drawer order are all
    // registered here, before the parts that use them are set up below.
    AppInitializer.initialize(this, new AppInitializer.AppConfig.Builder()
        .initFlurry(this, getString(R.string.flurry_api_key))
        .enableFacebook(this)
        .enableGoogleAnalytics(this, getString(R.string.ga_tracking_id), getResources().getInteger(R.integer.ga_sample_rate_percent))
        .setAdMobAppId(getString(R.string.admob_app_id))
        .setRemoteDefaults(AppSettings.getDefaultValues(), OnLoadInterstitial.getDefaultValues(), Experiments.getRemoteKeys(),
            PhotoSuiteDrawer.getDefaultOrder())
        .build());
    AppSettings.getInstance(this);
    // Pack addresses start from the server base URL joined with the pack path, packs are kept in
    // DocumentStorage's packs folder, and this app object receives onPackInstalled.
    ContentPacks.getInstance().init(this, getString(R.string.server_base_url) + getString(R.string.pack_server_path),
        DocumentStorage.getPacksDir(this), this);
    StartupTasks.runStartupTasks(this);
    // The launch interstitial waits until the user has saved enough edits.
    OnLoadInterstitial.init(this, getString(R.string.on_load_interstitial_placement),
        getResources().getInteger(R.integer.on_load_interstitial_experiment_index), new Callable<Boolean>() {
          @Override
          public Boolean call() {
            // The count is read on every call rather than fixed at startup. Example: with a
            // minimum of 3, two saved edits give false.
            return DocumentStorage.countDocuments(PhotoSuiteApp.this)
                >= AppSettings.getInstance(PhotoSuiteApp.this).getMinDocumentsForInterstitials();
          }
        });
    PackStore.getInstance(this).startRefresh(this);
    IxnerenAds.init(this);
    DestinationUrls.setUrl(DestinationUrls.Destination.PIQ_APP_OF_THE_DAY, getString(R.string.app_of_the_day_placement));
    // load runs after its placement is set on the line above; MainActivity adds the banner once
    // the controller reports it loaded.
    AppOfTheDayController.getInstance(this).load();
    // The alarm is scheduled again on every process start.
    GlobalBroadcastReceiver.scheduleAlarm(this);
  }

  /**
   * Fonts of a pack installed while the app runs are loaded at once, as StartupTasks loads those
   * installed before.
   */
  @Override
  public void onPackInstalled(String packId) {
    // Each install reloads the whole font folder of the packs directory, not only this pack's
    // fonts; packId is not used.
    FontManager.getInstance().loadFontsFromDir(FileUtils.joinPath(DocumentStorage.getPacksDir(this),
        ContentItem.ContentType.FONT.getValue()));
  }
}
