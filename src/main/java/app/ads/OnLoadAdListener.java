/*
 * Listener attached to the on-load interstitial that shows the ad as soon as it loads. Only when
 * show succeeds does it log an event, clear the owner's interstitial so the next loadAndShow
 * builds a new one, and restart the shared throttle. Load failures are only logged, and clicks and
 * dismissals are ignored.
 */
package app.ads;

import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;
import com.ixneren.common.android.Analytics2;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;

class OnLoadAdListener implements AdListener {
    final OnLoadInterstitial owner;

    OnLoadAdListener(OnLoadInterstitial owner){
        this.owner = owner;
    }

    @Override
    public void onClicked() {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onFailedToLoad(AdError error) {
        DebugLog.logError(OnLoadInterstitial.logTag, "failed loading on-load interstitial, " + error.toString());
    }

    @Override
    public void onLoaded(String adNetworkName) {
        // Any failure while showing is reported here rather than thrown back into the mediation
        // callback.
        try {
            if (owner.interstitial.show()) {
                Analytics2.getInstance().logEvent("interstitialShown");
                owner.interstitial = null;
                OnLoadInterstitial.throttle.markNow();
            }
        } catch (Throwable e){
            ErrorReporter2.getInstance().logException(e);
        }
    }
}
