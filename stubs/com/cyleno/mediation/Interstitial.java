// Stand-in for the cyleno ad-mediation library's Interstitial (com.cyleno.mediation), which no
// registry serves. It asks no ad network: a house ad for the app itself, made from the app's own
// label, loads at once (onLoaded on the main thread), and show() opens it full screen in
// InterstitialActivity with a close control.
package com.cyleno.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Interstitial {
  static final String HOUSE_NETWORK = "house";
  static Interstitial showing;

  private final Context context;
  private final String placementId;
  private AdListener listener;
  private CharSequence adText;

  public Interstitial(Context context, String placementId) {
    this.context = context;
    this.placementId = placementId;
  }

  public void setListener(AdListener listener) {
    this.listener = listener;
  }

  AdListener getListener() {
    return listener;
  }

  CharSequence getAdText() {
    return adText;
  }

  public void load() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (placementId == null || placementId.isEmpty()) {
          listener.onFailedToLoad(AdError.NO_FILL);
          return;
        }
        adText = context.getApplicationInfo().loadLabel(context.getPackageManager());
        listener.onLoaded(HOUSE_NETWORK);
      }
    });
  }

  /**
   * @return false when no ad has loaded yet.
   */
  public boolean show() {
    if (adText == null) {
      return false;
    }
    showing = this;
    Intent intent = new Intent(context, InterstitialActivity.class);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
    return true;
  }
}
