/*
 * Keeps a single process-wide settings object backed by the "photosuite" SharedPreferences file.
 * The constructor hands a PrefsLoader to ConfigKeys.runInBackground, which fills the
 * package-private fields and then releases the static latch. Every method that touches those
 * fields calls ensureReady first, so callers block until loading ends. Changes stay in memory
 * until save writes all fields back. upgradeOldPrefs is a separate one-time migration from the
 * default preferences file. The export sizes, the interstitial threshold and the native-ad flag
 * are instead read from AppPreferences without waiting on the latch, and getDefaultValues lists
 * those keys with their values.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixneren.common.FlagString;
import com.ixneren.common.android.AppPreferences;
import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.concurrency.Latch;

public class AppSettings {
  private static final String TAG = "AppSettings";
  /**
   * Shared with PrefsLoader, which releases it once loading is done, while ensureReady waits on
   * it.
   */
  static Latch lock = new Latch();
  private static AppSettings instance;
  long installTime;
  FlagString timestamp;
  boolean hraEnabled;
  boolean upgradeReminder;
  boolean dudEnabled;
  boolean uhdmrEnabled;

  boolean uhetEnabled;
  String queuedIdList;
  boolean pptEnabled;

  private AppSettings(Context context) {
    ConfigKeys.runInBackground(new PrefsLoader(this, context));
  }

  public static AppSettings getInstance(Context context) {
    if (instance == null) {
      instance = new AppSettings(context.getApplicationContext());
    }

    return instance;
  }

  /**
   * Makes sure that old prefs are upgraded to generic prefs
   */
  public static void upgradeOldPrefs(Context context) {
    final SharedPreferences oldPrefsPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    final SharedPreferences prefs = context.getSharedPreferences("photosuite", Context.MODE_PRIVATE);

    // The "feu1" flag, stored in the old file itself, marks the migration as done, so later calls
    // only log.
    if (!oldPrefsPrefs.contains("feu1")) {
      DebugLog.logVerbose(TAG, "Upgrading old prefs to new prefs");

      // Upgrade
      final FlagString timestamp = FlagString.fromString(oldPrefsPrefs.getString("ts", ""));

      // The stored "hra" value is read but not used; hraEnabled is fixed to true, so "hra" is
      // always copied as true.
      oldPrefsPrefs.getBoolean("hra", false);
      final boolean hraEnabled = true;

      // Without a stored value, the install time becomes the current time.
      final long installTime = oldPrefsPrefs.getLong("ins", System.currentTimeMillis());

      final boolean upgradeReminder = oldPrefsPrefs.getBoolean("upr", false);
      final boolean dudEnabled = oldPrefsPrefs.getBoolean("dud", true);

      // Copy the values to the new prefs
      SharedPreferences.Editor e = prefs.edit();
      e.putString("ts", timestamp.asString());
      if (hraEnabled) {
        e.putBoolean("hra", true);
      }
      e.putBoolean("upr", upgradeReminder);
      e.putLong("ins", installTime);
      e.putBoolean("dud", dudEnabled);

      // commit writes the new file synchronously, so the copies are on disk before the originals
      // are deleted below.
      e.commit();

      // Remove them from the old prefs and mark the upgrade as done
      e = oldPrefsPrefs.edit();
      // The array names "ins" twice, and removing it a second time has no further effect.
      for (String pref : new String[]{"ins", "ts", "hra", "ins", "upr", "dud"}) {
        e.remove(pref);
      }
      e.putBoolean("feu1", true);
      e.apply();
    } else {
      DebugLog.logVerbose(TAG, "No prefs to upgrade");
    }
  }

  /**
   * Returns alternating key and value strings: for example, "export_size_small" at index 2 pairs
   * with "400" at index 3.
   */
  public static String[] getDefaultValues() {
    return new String[]{
            "min_documents_for_showing_interstitials",
            "1",
            "export_size_small",
            "400",
            "export_size_medium",
            "800",
            "native_ad_in_doc_list",
            "true",
    };
  }

  private void ensureReady() {
    try {
      lock.await();
    } catch (InterruptedException e) {
      ErrorReporter2.getInstance().logException(e);
    }
  }

  // Builder pattern
  public AppSettings appendChar(char c) {
    ensureReady();
    timestamp.add(c);
    return this;
  }

  public AppSettings setUpgradeReminder(boolean upgradeReminder) {
    ensureReady();
    this.upgradeReminder = upgradeReminder;
    return this;
  }

  public void setQueuedIdList(String idsString) {
    ensureReady();
    queuedIdList = idsString;
  }

  public AppSettings clearTimestamp() {
    ensureReady();
    this.timestamp = FlagString.fromString("");
    return this;
  }

  /**
   * Writes every loaded field back with apply, which writes to disk asynchronously. "hra" is only
   * written when true, so this method never stores it as false.
   */
  public void save(Context context) {
    ensureReady();
    final SharedPreferences prefs = context.getSharedPreferences("photosuite", Context.MODE_PRIVATE);
    SharedPreferences.Editor e = prefs.edit();
    e.putString("ts", timestamp.asString());
    if (hraEnabled) {
      e.putBoolean("hra", true);
    }
    e.putBoolean("upr", upgradeReminder);
    e.putLong("ins", installTime);
    e.putBoolean("dud", dudEnabled);
    e.putBoolean("uhdmr", uhdmrEnabled);
    e.putBoolean("uhet", uhetEnabled);
    // A null list, which is the loader's default, makes putString act as a remove of "qidl".
    e.putString("qidl", queuedIdList);
    e.putBoolean("ppt", pptEnabled);
    e.apply();
  }

  public void setPptEnabled(final boolean enabled) {
    ensureReady();
    pptEnabled = enabled;
  }

  public boolean containsChar(char c) {
    ensureReady();
    return timestamp.contains(c);
  }

  public long getInstallTime() {
    ensureReady();
    return this.installTime;
  }

  public void startBackgroundWork(Context context) {
    ensureReady();
    final Context appContext = context.getApplicationContext();
    new BackgroundWorkThread(this, appContext).start();
  }

  public void setDudEnabled(boolean b) {
    ensureReady();
    dudEnabled = b;
  }

  public AppSettings setUhdmrEnabled(boolean b) {
    ensureReady();
    uhdmrEnabled = b;

    return this;
  }

  /**
   * Does not wait on the latch, because the value comes from AppPreferences rather than from
   * PrefsLoader.
   */
  public int getExportSizeMedium() {
    return AppPreferences.getInstance().getInt("export_size_medium");
  }

  public AppSettings setUhetEnabled(boolean b) {
    ensureReady();
    uhetEnabled = b;

    return this;
  }

  public int getExportSizeSmall() {
    return AppPreferences.getInstance().getInt("export_size_small");
  }

  public int getMinDocumentsForInterstitials() {
    return AppPreferences.getInstance().getInt("min_documents_for_showing_interstitials");
  }

  public boolean isNativeAdInDocList() {
    return AppPreferences.getInstance().getBoolean("native_ad_in_doc_list");
  }

  public boolean isUhdmrEnabled() {
    ensureReady();
    return uhdmrEnabled;
  }

  public boolean isUhetEnabled() {
    ensureReady();
    return uhetEnabled;
  }

  public boolean isHraEnabled() {
    ensureReady();
    return hraEnabled;
  }

  public boolean isUpgradeReminder() {
    ensureReady();
    return upgradeReminder;
  }

  public boolean isDudEnabled() {
    ensureReady();
    return dudEnabled;
  }

  public AppSettings enableHra() {
    ensureReady();
    hraEnabled = true;
    return this;
  }

  public boolean isPptEnabled() {
    ensureReady();
    return pptEnabled;
  }
}
