// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads, play-services-ads), which no
// registry here serves: initializing only logs the app id; no ad network is contacted.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

  public static void initialize(Context context, String applicationId) {
    Log.d("MobileAds", "initialized for " + applicationId);
  }
}
