/*
 * Sets up an app at start-up from a config built with AppConfig.Builder. The builder creates the
 * Analytics gateway and starts its optional trackers as each method is called. initFlurry must
 * therefore come before enableFacebook and enableGoogleAnalytics, which use the analytics object
 * it creates. initialize then applies the config in order: logging tag, optional security
 * provider, the shared Analytics2 instance, remote config defaults and refresh schedule, a
 * background init thread, the ads SDK and the default notification channel.
 */
package com.ixneren.common.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import app.resources.generated.android.values.R;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.security.ProviderInstaller;

/**
 * Initialize an app with the basic configuration.
 *
 * <p/>
 * Usage:
 * <pre>{@code
 * public void onCreate() {
 *   ...
 *   AppInitializer.AppConfig appConfig = new AppInitializer.AppConfig.Builder()
 *       .initFlurry(this, "MYFLURRYAPIKEY")
 *       .enableFacebook(this)
 *       .enableGoogleAnalytics(this, "GATRACKINGID", 1.0)
 *       .setAdMobAppId("ca-app-pub-XXXXXXXXXXXXXXXX~YYYYYYYYYY")
 *       .setRemoteDefaults(someConfig)
 *       .build();
 *
 *    AppInitializer.initialize(this, appConfig);
 *    ...
 * }
 * }</pre>
 */
public class AppInitializer {
  static final String TAG = AppInitializer.class.getSimpleName();

  public static class AppConfig {
    private Analytics analytics;
    private boolean installProvider;
    private String[][] remoteDefaults;
    private String adMobAppId;

    private AppConfig() {
    }

    public Analytics getAnalytics() {
      return analytics;
    }

    public static class Builder {
      /**
       * build returns this same object, so builder calls made after build still change the
       * returned config.
       */
      private AppConfig config = new AppConfig();

      /**
       * Needs initFlurry first; unlike enableGoogleAnalytics there is no assertion, so a missing
       * analytics object throws here.
       */
      public Builder enableFacebook(Context context) {
        config.analytics.startFacebook(context);
        return this;
      }

      public Builder initFlurry(Context context, String flurry) {
        config.analytics = new Analytics(context, flurry);

        return this;
      }

      public Builder enableGoogleAnalytics(
          Context context,
          final String googleAnalytics2TrackingId,
          final double sampleRate) {
        DebugLog.assertTrue(config.analytics != null, "enableGoogleAnalytics() should be called after setAnalyticsXXX.");
        config.analytics.startGoogleAnalytics(context, googleAnalytics2TrackingId, sampleRate);
        return this;
      }

      public Builder setAdMobAppId(String adMobAppId) {
        config.adMobAppId = adMobAppId;
        return this;
      }

      /**
       * Each array holds flattened key/value pairs, in the form RemoteConfig.setDefaults reads
       * them.
       */
      public Builder setRemoteDefaults(final String[]... defaults) {
        config.remoteDefaults = defaults;
        return this;
      }

      public AppConfig build() {
        return config;
      }
    }
  }

  public static void initialize(Context context, AppConfig appConfig) {
    IxnerenAppInfo app = IxnerenAppInfo.getCurrentApp(context);
    // The log tag becomes the app's short name in upper case; an unknown app keeps the existing
    // tag.
    if (app != IxnerenAppInfo.UNKNOWN) {
      DebugLog.setTag(app.getShortName().toUpperCase());
    }

    if (appConfig.installProvider) {
      installSecurityProvider(context);
    }

    // Callers of Analytics2.getInstance() see this instance. It is null when initFlurry was never called.
    Analytics2.set(appConfig.getAnalytics());

    if (appConfig.remoteDefaults != null) {
      // Defaults are loaded before the reader is handed to AppPreferences, so preference reads
      // right after this already fall back to them.
      RemoteConfig remoteConfig = new RemoteConfig();
      remoteConfig.setDefaults(context, appConfig.remoteDefaults);
      AppPreferences.setConfigReader(remoteConfig);
      remoteConfig.scheduleRefresh(context, RemoteConfigDebug.isDebugSchedule(), RemoteConfigDebug.useDebugConfig(),
          RemoteConfigDebug.isOnlyIfMeteredDisabled());
    }

    new BackgroundInitThread(context).start();
    try {
      // A failure in the ads SDK is reported and swallowed, so the notification channel below is
      // still created.
      MobileAds.initialize(context.getApplicationContext(), appConfig.adMobAppId);
    } catch (Throwable t) {
      ErrorReporter2.getInstance().logException(t);
      DebugLog.logError("IxnerenApplication", "GMS bug: ", t);
    }

    createNotificationChannel(context);
  }

  /**
   * Creates channel id "default" with the localized name. Repeating this on each start is fine
   * because the platform keeps an existing channel with the same id.
   */
  private static void createNotificationChannel(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      // Do not need channels before O
      return;
    }
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    String channelName = context.getString(R.string.default_notification_channel_name);
    NotificationChannel notificationChannel = new NotificationChannel(
        "default", channelName,
        NotificationManager.IMPORTANCE_DEFAULT);
    notificationChannel.setShowBadge(true);
    notificationManager.createNotificationChannel(notificationChannel);
  }

  private static void installSecurityProvider(Context context) {
    DebugLog.flushLogs();
    // Runs in the background; its outcome goes to SecurityProviderInstallListener rather than back
    // to initialize.
    ProviderInstaller.installIfNeededAsync(context, new SecurityProviderInstallListener());
  }

  /**
   * @return the version of the app first installed, or -1 if it is not tracked.
   */
  public static int getFirstInstalledVersion(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getInt("firstInstalledVersion", -1);
  }
}
