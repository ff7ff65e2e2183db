/*
 * Receives the outcome of a ProviderInstaller update: success goes to the debug log under
 * AppInitializer's tag, failure to the app's error reporter.
 */
package com.ixneren.common.android;

import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;

/**
 * Logs the result of updating the security provider; a failure is reported, and the app goes on
 * with the platform's provider.
 */
class SecurityProviderInstallListener implements ProviderInstaller.ProviderInstallListener {

  @Override
  public void onProviderInstalled() {
    DebugLog.logDebug(AppInitializer.TAG, "Security provider installed");
  }

  @Override
  public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
    // Wrapped in an exception so the Google Play services error code reaches the reporter with a
    // stack trace.
    ErrorReporter2.getInstance().logException(new IllegalStateException("Security provider not installed, error " + errorCode));
  }
}
