// Stand-in for Google Analytics v4's Tracker (com.google.android.gms.analytics): it adds its
// settings to every hit it is sent, keeps the hits and logs them; nothing leaves the device.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
  private final Map<String, String> settings = new HashMap<>();
  private final List<Map<String, String>> hits = new ArrayList<>();
  private final Logger logger;

  Tracker(String trackingId, Logger logger) {
    this.logger = logger;
    settings.put("&tid", trackingId);
  }

  public void enableAdvertisingIdCollection(boolean enabled) {
    settings.put("&aip", enabled ? "0" : "1");
  }

  public void setScreenName(String screenName) {
    settings.put("&cd", screenName);
  }

  public void setSampleRate(double sampleRate) {
    settings.put("&sf", String.valueOf(sampleRate));
  }

  public void setReferrer(String referrer) {
    settings.put("&dr", referrer);
  }

  public synchronized void send(Map<String, String> params) {
    Map<String, String> hit = new HashMap<>(settings);
    hit.putAll(params);
    hits.add(hit);
    Log.d("GAv4", "hit (log level " + logger.getLogLevel() + "): " + hit);
  }

  /**
   * The hits sent so far, oldest first.
   */
  public synchronized List<Map<String, String>> getHits() {
    return new ArrayList<>(hits);
  }
}
