/*
 * Holds three fixed boolean switches for the remote config refresh, each read only through its
 * static getter.
 */
package com.ixneren.common.android;

/**
 * Switches for trying out the remote config refresh. All off in a release: the refresh is the
 * recurring production job, reads the production config and runs on any network.
 */
public class RemoteConfigDebug {
  private static final boolean DEBUG_SCHEDULE = false;
  private static final boolean USE_DEBUG_CONFIG = false;
  private static final boolean ONLY_IF_METERED_DISABLED = false;

  /**
   * A single refresh within seconds, instead of the recurring one.
   */
  public static boolean isDebugSchedule() {
    return DEBUG_SCHEDULE;
  }

  /**
   * Fetch the test config instead of the production one.
   */
  public static boolean useDebugConfig() {
    return USE_DEBUG_CONFIG;
  }

  /**
   * Skip the download while the network is metered.
   */
  public static boolean isOnlyIfMeteredDisabled() {
    return ONLY_IF_METERED_DISABLED;
  }
}
