/*
 * Holds app-wide switches as static fields with fixed initial values, read through static getters.
 * Only testMode has a setter, and no getter here reads it. Every other flag therefore keeps its
 * initial value for the life of the process: for example, isAdsEnabled always returns true and
 * isBillingEnabled always returns false.
 */
package app.settings;

public class FeatureFlags {
  private static boolean legacyMode = true;
  /**
   * Written only by setTestMode; nothing in this class reads it.
   */
  private static boolean testMode = true;
  private static boolean billingEnabled = false;
  private static boolean debugMode = false;
  private static boolean promoEnabled = false;
  private static boolean sharingEnabled = false;
  private static boolean watermarkEnabled = false;
  private static boolean cloudSyncEnabled = false;
  private static boolean adsEnabled = true;
  private static boolean interstitialsEnabled = true;
  private static boolean crashReportingEnabled = true;

  public static void setTestMode(boolean testMode) {
    FeatureFlags.testMode = testMode;
  }

  public static boolean isCrashReportingEnabled() {
    return crashReportingEnabled;
  }

  public static boolean isAdsEnabled() {
    return adsEnabled;
  }

  public static boolean isInterstitialsEnabled() {
    return interstitialsEnabled;
  }

  public static boolean isBillingEnabled() {
    return billingEnabled;
  }

  public static boolean isDebugMode() {
    return debugMode;
  }

  public static boolean isPromoEnabled() {
    return promoEnabled;
  }

  public static boolean isLegacyMode() {
    return legacyMode;
  }

  public static boolean isSharingEnabled() {
    return sharingEnabled;
  }

  public static boolean isWatermarkEnabled() {
    return watermarkEnabled;
  }

  public static boolean isCloudSyncEnabled() {
    return cloudSyncEnabled;
  }
}
