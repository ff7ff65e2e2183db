/*
 * Grid cell in the layout gallery_row_items_ad that shows a native ad, a promo, or a grey
 * placeholder. bindView caches the child views and picks a state, preferring the ad over the
 * promo. setNativeAd and showPromo store their data and bind at once if views are already cached
 * (iconView is non-null). Otherwise the data waits for bindView.
 */
package com.ixneren.common.android.gallerygrid;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.ixneren.common.android.DebugLog;
import com.ixneren.facebook.R;

import java.util.Arrays;

/**
 * Use to put Gallery Grid items
 *
 */
public class FacebookAdItem extends GridRowLayout.CellItem {
	
	private NativeAd nativeAd;
	private ImageView iconView;
	private TextView titleView;	
	private TextView ctaView;
	private FrameLayout topFrame;
	private LinearLayout adChoicesContainer;
	private View rootView;
	/**
	 * Set by showPromo and never cleared.
	 */
	private boolean promoShown = false;
	private int promoImageRes;
	private View.OnClickListener promoClickListener;

	public FacebookAdItem() {
	  super(R.layout.gallery_row_items_ad);
	}
	
	private void bindNativeAd() {
	  DebugLog.flushLogs();
	  if (nativeAd.getAdIcon() == null) {
	    nativeAd.getAdCoverImage();
	  }
	  titleView.setText(nativeAd.getAdTitle());
	  ctaView.setText(nativeAd.getAdCallToAction());
	  
	  // Registers the whole cell with the ad and names the icon, title and call-to-action views as
	  // the clickable ones.
	  nativeAd.registerViewForInteraction(rootView, Arrays.asList(new View[]{iconView, titleView, ctaView}));	
	  
	  AdChoicesView adChoicesView = new AdChoicesView(adChoicesContainer.getContext(), nativeAd, true);
      adChoicesContainer.addView(adChoicesView, 0);	
      
      rootView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	private void bindPromo() {
	  DebugLog.flushLogs();
	  titleView.setText(R.string.offer_wall_promo_title);
	  ctaView.setText(R.string.offer_wall_promo_cta);
	  iconView.setImageResource(promoImageRes);
	  // Only the icon gets the promo click listener.
	  iconView.setOnClickListener(promoClickListener);
      rootView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Rebinds at once when views exist, even if a native ad is already shown, whereas bindView
	 * prefers the ad.
	 */
	public void showPromo(int promoImageRes, View.OnClickListener clickListener) {
	  DebugLog.flushLogs();
	  promoShown = true;
	  this.promoImageRes = promoImageRes;
	  this.promoClickListener = clickListener;
	  if (this.iconView != null) {
	    bindPromo();
	  }
	}

	@Override
	protected void bindView(View view) {
		super.bindView(view);
		rootView = view;
        iconView = view.findViewById(R.id.image_view);
        titleView = view.findViewById(R.id.ad_title);
        ctaView = view.findViewById(R.id.ad_cta);
        topFrame = view.findViewById(R.id.item_ad_top);
        adChoicesContainer = view.findViewById(R.id.ad_choices);

        // Priority is ad, then promo, then a light grey top frame as a placeholder.
        if (nativeAd != null) {
          bindNativeAd();
        } else if (promoShown) {
          bindPromo();
        } else {
            topFrame.setBackgroundColor(Color.LTGRAY);
        }
	}
	
	/**
	 * Binds at once if the views are cached, otherwise bindView does it.
	 */
	public void setNativeAd(NativeAd nativeAd) {
		this.nativeAd = nativeAd;
        if (iconView != null) {
	      bindNativeAd();
        }
	}
}
