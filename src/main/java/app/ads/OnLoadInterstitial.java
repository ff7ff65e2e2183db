/*
 * Shows one interstitial when the app launches. It is gated by an experiment variant, the global
 * ad settings, a remote preference, an optional app-supplied condition and a persistent time
 * throttle. init must run once first: it creates the singleton, stores the condition, and builds
 * the throttle from the interval preference. loadAndShow re-runs checkState, checks the throttle,
 * lazily creates the Interstitial with an OnLoadAdListener, and starts loading. The listener then
 * shows the ad and marks the throttle. This state lives in static fields shared with the listener.
 */
package app.ads;

import android.content.Context;

import com.cyleno.mediation.Interstitial;
import com.ixneren.common.PersistentTimeMark;
import com.ixneren.common.android.AppPreferences;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.experiments.ExperimentList;
import com.ixneren.common.android.experiments.Experiments;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class OnLoadInterstitial {

    static final String logTag = "OnLoadInterstitial";
    private final String placementId;
    private static OnLoadInterstitial instance;
    private static boolean initialized = false;
    private static long showIntervalMs;
    private static Callable<Boolean> extraCondition;

    /**
     * Shared with OnLoadAdListener, which marks it after each successful show; it is null until
     * init runs.
     */
    static PersistentTimeMark throttle;

    /**
     * Reused across loadAndShow calls until a successful show clears it in the listener, so a load
     * that never led to a show keeps the same object.
     */
    Interstitial interstitial;

    private OnLoadInterstitial(String placementId){
        this.placementId = placementId;
    }

    public static void init(Context ctx, String placementId, int rolloutPercent, Callable<Boolean> extraCondition){
        // A second call is reported by the assertion and then ignored, keeping the first
        // placement, rollout and condition.
        DebugLog.assertTrue(!initialized, "Must be called only once");
        if (!initialized) {
            initialized = true;
            instance = new OnLoadInterstitial(placementId);
            Experiments.setRolloutPercent(ExperimentList.ExperimentId.DONT_SHOW_INTERSTITIAL_ON_LAUNCH, rolloutPercent);
            OnLoadInterstitial.extraCondition = extraCondition;
            // getDefaultValues pairs this key with 30 minutes, which is 1,800,000 ms.
            showIntervalMs = AppPreferences.getInstance().getLong("on_load_interstitial_show_interval_ms");
            throttle = new PersistentTimeMark(ctx, showIntervalMs, "interOnLaunch");
        }
    }

    public enum OnLoadResult {
        SHOWING,
        OFF,
        ON_BUT_INAPPLICABLE,
        ADS_DISALLOWED
    }

    /**
     * Order matters: the experiment variant is checked before initialization, so an opted-out user
     * gets OFF even when init was never called.
     */
    private OnLoadResult checkState(Context ctx){
        String experimentResult = Experiments.getVariant(ctx,
                ExperimentList.ExperimentId.DONT_SHOW_INTERSTITIAL_ON_LAUNCH);
        if ("not_shown_on_load".equals(experimentResult)) {
            DebugLog.logError(logTag, "Part of experiment not showing on-load ads.");
            return OnLoadResult.OFF;
        }
        if (!initialized) {
            DebugLog.logError(logTag, "not initialized");
            return OnLoadResult.ON_BUT_INAPPLICABLE;
        }
        if (!AdSettings2.isEnabled(AdSettings2.AdType.INTERSTITIAL)) {
            DebugLog.logError(logTag, "ads are off");
            return OnLoadResult.ADS_DISALLOWED;
        }

        AppPreferences prefs = AppPreferences.getInstance();
        // getDefaultValues lists "false" for this key, so the ad stays off unless the preference
        // is set to true.
        if (!prefs.getBoolean("show_interstitial_on_load")) {
            DebugLog.logError(logTag, "turned off remotely");
            return OnLoadResult.OFF;
        }
        // If the app condition throws, the error is only logged and the check falls through to
        // SHOWING.
        try {
            if (extraCondition != null && !extraCondition.call()) {
                DebugLog.logError(logTag, "application does not allow showing inessentials right now.");
                return OnLoadResult.ON_BUT_INAPPLICABLE;
            }
        } catch (Exception e){
            DebugLog.logError(logTag, "app specific condition failed: ", e);
        }
        return OnLoadResult.SHOWING;
    }

    public static OnLoadInterstitial getInstance(){
        DebugLog.assertTrue(instance != null, "call init() first");
        return instance;
    }

    /**
     * Returns flat key/value pairs, alternating key then value as strings, e.g. the interval entry
     * is "1800000" for 30 minutes.
     */
    public static String[] getDefaultValues(){
        return new String [] {
            "show_interstitial_on_load", "false",
            "on_load_interstitial_show_interval_ms",
            String.valueOf(TimeUnit.MINUTES.toMillis(30))
        };
    }

    public static boolean isInitialized(){
        return initialized;
    }

    /**
     * Runs the same checks as loadAndShow without the throttle and without loading anything.
     */
    public OnLoadResult canShow(Context ctx){
        return checkState(ctx);
    }

    public void loadAndShow(Context ctx){

        if (checkState(ctx) != OnLoadResult.SHOWING){
            return;
        }

        // The throttle is restarted by the listener on each successful show, so loads are skipped
        // until it expires again.
        if (!throttle.isExpired()){
            return;
        }

        if (interstitial == null) {
            interstitial = new Interstitial(ctx, placementId);
            interstitial.setListener(new OnLoadAdListener(this));
        }
        DebugLog.logError(logTag, "loading and showing on-load interstitial");
        interstitial.load();
    }

}
