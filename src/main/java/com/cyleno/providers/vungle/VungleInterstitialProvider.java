/*
 * Adapts the VunglePub singleton SDK to the mediation interstitial interface. init must run first
 * with a placement id and app id, and it creates a main-thread Handler; load then starts the SDK,
 * registers this object as its event listener and reports a request. SDK callbacks are passed to
 * the MediationListener on the main thread: a playable ad becomes onLoaded plus a fill event, an
 * unavailable ad becomes onFailedToLoad, and the end of an ad becomes onDismissed. Most methods
 * catch Throwable, then log and report it, so SDK errors stay inside the provider; init instead
 * rethrows.
 */
package com.cyleno.providers.vungle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyleno.adevents.AdEventReporter;
import com.cyleno.adevents.AdEventType;
import com.cyleno.common.android.ErrorReporter;
import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.FailureReason;
import com.cyleno.mediation.InterstitialAdProvider;
import com.cyleno.mediation.MediationException;
import com.cyleno.mediation.MediationListener;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleInterstitialProvider implements Proguard.KeepMethods, InterstitialAdProvider, EventListener {
    private String placementId;
    private String vungleAppId;
    /**
     * Stays null until setListener is called, and each callback checks it, so events that arrive
     * earlier are dropped.
     */
    MediationListener listener;
    /**
     * Set only in init, so init must come before any SDK callback that posts work.
     */
    private Handler mainHandler;

    public void init(Object... params) {
        try {
            // params[0] must be the placement id and params[1] the app id; a non-String value
            // throws ClassCastException, which is wrapped and rethrown below.
            if (params.length != 2) {
                throw new MediationException("Expecting 1 params, got: " + params.length);
            }

            placementId = (String) params[0];
            vungleAppId = (String) params[1];
            mainHandler = new Handler(Looper.getMainLooper());
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().reportError(e);
            // sneakyThrow never returns, and the throw in front of it only satisfies the compiler,
            // so the checked MediationException leaves without a throws clause.
            throw sneakyThrow(new MediationException("Error initializing FacebookInterstitialProvider: ", e));
        }
    }

    @Override
    public void load(Context context) {
        try {
            // The load result arrives later, through onAdPlayableChanged or onAdUnavailable, not
            // when this method returns.
            VunglePub.getInstance().init( context, vungleAppId );

            VunglePub.getInstance().setEventListeners( VungleInterstitialProvider.this );
            AdEventReporter.getInstance().reportEvent(AdEventType.REQUEST, placementId);
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().reportError(e);
            // This failure reaches the listener at once on the caller's thread, not through
            // mainHandler.
            if (listener != null) {
                listener.onFailedToLoad(FailureReason.NO_FILL);
            }
        }
    }

    @Override
    public boolean showInterstitial(Context context) {
        // Stays false when no ad is playable or when either SDK call throws.
        boolean played = false;
        try {
            if (VunglePub.getInstance().isAdPlayable()) {
                VunglePub.getInstance().playAd();
                played = true;
            } else {
                Logger.debug("Tried to play vungle video, but ad is not playable");
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().reportError(e);
        }

        return played;
    }

    @Override
    public void setListener(MediationListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        try {
            // Only unregisters from the SDK; listener and mainHandler are kept.
            VunglePub.getInstance().clearEventListeners();
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().reportError(e);
        }
    }

    @Override
    public void onAdEnd(boolean wasSuccessfulView)
    {
        try {
            Logger.trace();
            if (listener != null) {
                // Posting to the main looper runs the listener on the UI thread, whatever thread
                // the SDK calls back on.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDismissed();
                    }
                });
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().reportError(e);
        }
    }

    @Override
    public void onAdStart()
    {
        Logger.trace();
    }

    @Override
    public void onAdUnavailable(String reason)
    {
        try {
            Logger.info(reason);
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailedToLoad(FailureReason.NO_FILL);
                    }
                });
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().reportError(e);
        }
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable)
    {
        try {
            Logger.trace();
            // Only an ad that became playable is a fill.
            if (listener != null && isAdPlayable) {
                // The fill event is recorded at once, before the posted onLoaded runs.
                AdEventReporter.getInstance().reportEvent(AdEventType.FILL, placementId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded("VungleInterstitialProvider");
                    }
                });
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().reportError(e);
        }
    }

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis)
    {
        try {
            Logger.trace();
            // Only fully completed views count as impressions; a partial view, for example 5000 of
            // 15000 ms, records nothing.
            if (isCompletedView) {
                AdEventReporter.getInstance().reportEvent(AdEventType.IMPRESSION, placementId);
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().reportError(e);
        }
    }

    // Rethrows a checked exception without declaring it in the method signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable passed in is thrown as it is.
        throw (T) thrown;
    }
}
