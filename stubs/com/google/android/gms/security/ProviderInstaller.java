// Stand-in for Google Play services' ProviderInstaller (com.google.android.gms.security), which no
// registry here serves: there is no Play services provider to install, so the platform's security
// provider stays and the listener is told, on the main thread, that it is installed.
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ProviderInstaller {

  public interface ProviderInstallListener {
    void onProviderInstalled();

    void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
  }

  public static void installIfNeededAsync(Context context, final ProviderInstallListener listener) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        listener.onProviderInstalled();
      }
    });
  }
}
