// Stand-in for Google Analytics v4 (com.google.android.gms.analytics, play-services-analytics), which
// no registry here serves: it makes trackers that keep and log the hits they are sent.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
  private static GoogleAnalytics instance;
  private final Context context;
  private final Logger logger = new Logger();

  private GoogleAnalytics(Context context) {
    this.context = context.getApplicationContext();
  }

  public static synchronized GoogleAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleAnalytics(context);
    }
    return instance;
  }

  public Logger getLogger() {
    return logger;
  }

  public Tracker newTracker(String trackingId) {
    return new Tracker(trackingId, logger);
  }

  /**
   * A tracker configured by an XML resource; its tracking id is the {@code ga_trackingId} string.
   */
  public Tracker newTracker(int configResId) {
    String trackingId = null;
    try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
      for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
        if (eventType == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
          trackingId = parser.nextText();
        }
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("unreadable tracker config " + configResId, e);
    }
    return newTracker(trackingId);
  }
}
