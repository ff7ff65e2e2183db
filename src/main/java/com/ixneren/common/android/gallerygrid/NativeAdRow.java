/*
 * Shows a Facebook Audience Network native ad inside a gallery row. bind inflates the ad layout
 * into the holder, caches its child views and hides the top section, while setNativeAd stores the
 * ad. renderAd runs once both an ad and bound views exist, and again on each later bind or
 * setNativeAd; it fills the views, registers them for ad clicks, shows the top section and
 * notifies the Callback. The static block registers the row's factory under type 7, the same
 * number passed to BaseItem.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.ixneren.facebook.R;

import java.util.Arrays;
import java.util.List;

public class NativeAdRow extends BaseItem {

    /**
     * Called at the end of every render, after the top section is made visible.
     */
    public interface Callback {
        void onAdRendered();
    }

    private NativeAd nativeAd;


    /**
     * View references from the latest bind; null until the first bind.
     */
    private LinearLayout topContainer;
    private ImageView iconView;
    private LinearLayout adChoicesContainer;
    private AdChoicesView adChoicesView = null;
    private TextView titleView;
    private TextView bodyView;
    private MediaView mediaView;
    private TextView socialContextView;
    private Button callToActionButton;
    private LinearLayout adView;

    private Callback callback;

    public NativeAdRow(Callback callback) {
        super(7);
        this.callback = callback;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // Dropping the old AdChoices view makes the next render build one for the new ad.
        adChoicesView = null;
        // iconView is set only by bind, so it shows whether views exist yet; if not, bind renders
        // the ad later.
        if (iconView != null) {
            renderAd();
        }
    }

    private void renderAd() {
        // The AdChoices view is created on the first render for each ad and bound container; the
        // container is cleared so it holds just that one view.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(adChoicesContainer.getContext(), nativeAd, true);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adChoicesView, 0);
        }

        nativeAd.getAdIcon();
        mediaView.setNativeAd(nativeAd);
        socialContextView.setText(nativeAd.getAdSocialContext());
        callToActionButton.setText(nativeAd.getAdCallToAction());
        titleView.setText(nativeAd.getAdTitle());
        bodyView.setText(nativeAd.getAdBody());

        // These views respond to ad clicks, with adView registered as the ad's root view.
        List<View> clickableViews = Arrays.asList(mediaView, callToActionButton, iconView, titleView, bodyView, socialContextView);

        nativeAd.registerViewForInteraction(adView, clickableViews);

        topContainer.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onAdRendered();
        }
    }

    @Override
    public void bind(ItemViewHolder viewHolder) {
        LinearLayout container = viewHolder.getContainer().findViewById(R.id.native_ad_container);

        topContainer = viewHolder.getContainer().findViewById(R.id.native_ad_top);
        // Stays hidden until renderAd shows it, so nothing from the top section appears while no
        // ad has been rendered.
        topContainer.setVisibility(View.GONE);
        adChoicesContainer = topContainer.findViewById(R.id.ad_choices);
        adChoicesView = null;

        container.removeAllViews();
        adView = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.fb_native_infeed_ad, container, false);
        container.addView(adView);

        iconView = adView.findViewById(R.id.native_ad_icon);
        titleView = adView.findViewById(R.id.native_ad_title);
        bodyView = adView.findViewById(R.id.native_ad_body);
        mediaView = adView.findViewById(R.id.native_ad_media);
        socialContextView = adView.findViewById(R.id.native_ad_social_context);
        callToActionButton = adView.findViewById(R.id.native_ad_call_to_action);
        if (nativeAd != null) {
            renderAd();
        }
    }

    static {
        ViewTypeRegistry.registerType(7, new NativeAdRowFactory());
    }

}
