/*
 * Wraps Google Analytics with two trackers held by one lazily created instance. The ads tracker is
 * configured from an XML resource in the constructor, and the app tracker exists only after
 * startAppTracking. The logEvent overloads, logUserCategory and trackAppScreen all route through
 * the private sendEvent and sendScreen helpers against the app tracker, so calling them before
 * startAppTracking fails the debug assertion instead of sending. Each of those sends catches
 * Throwable and logs it.
 */
package com.ixneren.common.android;

import android.content.Context;

import app.resources.generated.android.values.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {

    private static final String TAG = AnalyticsTracker.class.getSimpleName();

    /**
     * Application context, so the singleton does not hold on to an Activity.
     */
    private Context context;

    private Tracker adsTracker;
    private Tracker appTracker;

    private static AnalyticsTracker instance = null;

    /**
     * If building the ads tracker throws, the exception is reported and adsTracker stays null, and
     * the ads methods below then do nothing.
     */
    private AnalyticsTracker(Context context) {
        this.context = context.getApplicationContext();

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.getLogger().setLogLevel(2);
        try {
            adsTracker = analytics.newTracker(R.xml.ads_tracker);
            adsTracker.enableAdvertisingIdCollection(true);
        } catch (Throwable t) {
            ErrorReporter2.getInstance().logException(t);
        }
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    private static void sendScreen(Context context, Tracker tracker, final String screenName) {
        try {
            if (tracker != null) {
                tracker.setScreenName(screenName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } else {
                DebugLog.failAssertion("Tracker is null. One must be set before using GA");
            }
        } catch (Throwable t) {
            DebugLog.logError(TAG, "GA throw exception ", t);
        }
    }

    /**
     * A null action, label or value leaves that field unset, so the shorter logEvent overloads
     * send only what they were given. Non-user events are flagged as non-interaction hits.
     */
    private static void sendEvent(Context context, Analytics.EventType eventType, Tracker tracker, final String category,
                                  final String action, final String label, final Long value) {

        try {
            if (tracker != null) {
                HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder();
                eb.setCategory(category);
                if (action != null) {
                    eb.setAction(action);
                }
                if (label != null) {
                    eb.setLabel(label);
                }
                if (value != null) {
                    eb.setValue(value);
                }

                if (eventType == Analytics.EventType.NON_USER_EVENT) {
                    eb.setNonInteraction(true);
                }

                tracker.send(eb.build());

            } else {
                DebugLog.failAssertion("Tracker is null. One must be set before using GA");
            }
        } catch (Throwable t) {
            DebugLog.logError(TAG, "GA throw exception ", t);
        }
    }

    public void sendExperiment(int experimentIndex, String experimentValue) {
        try {
            if (appTracker != null) {
                // The experiment index is used both in the action text and as the custom dimension
                // index, e.g. experiment 3 with value "B" sends action "3_B" and sets dimension 3
                // to "B".
                HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder("experiment_event",
                        String.valueOf(experimentIndex) + "_" + experimentValue);
                eb.setCustomDimension(experimentIndex, experimentValue);
                appTracker.send(eb.build());
            } else {
                DebugLog.failAssertion("Tracker is null. One must be set before using GA");
            }
        } catch (Throwable t) {
            DebugLog.logError(TAG, "GA throw exception ", t);
        }
    }

    public void logEvent(Analytics.EventType eventType, final String category) {
        sendEvent(context, eventType, appTracker, category, null, null, null);
    }

    public void logEvent(Analytics.EventType eventType, final String category, final String action) {
        sendEvent(context, eventType, appTracker, category, action, null, null);
    }

    public void logEvent(Analytics.EventType eventType, final String category, final String action, final String label) {
        sendEvent(context, eventType, appTracker, category, action, label, null);
    }

    public void logEvent(Analytics.EventType eventType, final String category, final String action, final String label, final Long value) {
        sendEvent(context, eventType, appTracker, category, action, label, value);
    }

    /**
     * Unlike the app tracker methods, the ads methods skip silently when the ads tracker is
     * missing.
     */
    public void trackAdsScreen(String screenName) {
        if (adsTracker != null) {
            sendScreen(context, adsTracker, screenName);
        }
    }

    public void startAppTracking(String googleAnalytics2TrackingId, double sampleRate) {
        DebugLog.logError(TAG, "Enabling GA app analytics");
        // Each call builds a fresh tracker and replaces any earlier one; exceptions here are not
        // caught and propagate to startGoogleAnalytics.
        appTracker = GoogleAnalytics.getInstance(context).newTracker(googleAnalytics2TrackingId);
        appTracker.setSampleRate(sampleRate);
        appTracker.enableAdvertisingIdCollection(true);
    }

    public void logUserEvent(final String category, final String action, final String label, final Long value) {
        if (adsTracker != null) {
            sendEvent(context, Analytics.EventType.USER_EVENT, adsTracker, category, action, label, value);
        }
    }

    public void logUserCategory(final String category) {
        sendEvent(context, Analytics.EventType.USER_EVENT, appTracker, category, null, null, null);
    }

    /**
     * Stores the referrer on the tracker and sends a screen hit whose campaign fields are read
     * from the same string.
     */
    public void setReferrer(String gaReferrer) {
        try {
            if (appTracker != null) {
                appTracker.setReferrer(gaReferrer);
                appTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(gaReferrer).build());
            } else {
                DebugLog.failAssertion("Tracker is null. One must be set before using GA");
            }
        } catch (Throwable t) {
            DebugLog.logError(TAG, "GA throw exception ", t);
        }
    }

    public void trackAppScreen(String screenName) {
        sendScreen(context, appTracker, screenName);
    }
}
