/*
 * Shows one randomly chosen incentivized offer and asks the user to install it to get a product
 * named by the launching intent. onCreate picks the offer, fills the views and wires the buttons.
 * Two buttons lead to startDownload, which records the installation and opens the offer's click
 * URL with a referrer; "not now" and back only log and close. Each user action is logged through
 * AnalyticsTracker with the offer id.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.AnalyticsTracker;
import com.ixneren.common.android.DebugLog;

public class IncentivizedDownloadActivity extends Activity {
	/**
	 * Set in onCreate and read later by the click handlers and onBackPressed.
	 */
	Offer offer;
	AnalyticsTracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adslib_incentivized_download_activity);

		offer = IxnerenAds.get().getAvailableAds().getRandomIncentivizedOffer();

		tracker = AnalyticsTracker.getInstance(this);
		tracker.trackAdsScreen("IncentivizedDownloadActivity");
		tracker.logUserEvent("IncentivizedOffer", "Shown", offer.getId(), null);

		Bundle extras = getIntent().getExtras();
		// The intent must carry an int extra "epi" holding a string resource id; getInt returns 0
		// when it is absent, and looking up resource 0 throws.
		int productNameResourceId = extras.getInt("epi");

		String productName = getResources().getString(productNameResourceId);
		String productText = String.format(getResources().getString(R.string.download_free_app_to_get_goods),
				productName);
		TextView productTextView = findViewById(R.id.product_text);
		productTextView.setText(productText);
		
		TextView title = findViewById(R.id.appTitle);
        TextView desc = findViewById(R.id.appDesc);
        TextView free = findViewById(R.id.free);
        ImageView image = findViewById(R.id.appImage);
        Button getButton = findViewById(R.id.appButton);
		getButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                startDownload();
            }
		});
		// The offer's image location is decoded as a local file path; decodeFile returns null if
		// it cannot be read, which the assertion reports.
		Bitmap offerImage = BitmapFactory.decodeFile(offer.getImageUrl());
		DebugLog.assertTrue(offerImage != null);
		image.setImageBitmap(offerImage);
		title.setText(offer.getTitle());
        desc.setText(offer.getDescription());
        // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift.
        free.setVisibility(offer.isFree()?View.VISIBLE:View.INVISIBLE);
		
		Button downloadButton = findViewById(R.id.download);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startDownload();
			}
		});

		Button notNowButton = findViewById(R.id.notNow);
		notNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tracker.logUserEvent("IncentivizedOffer", "NotNowClicked", offer.getId(), null);
				finish();
			}
		});
	}

	final void startDownload() {
		String referrer = ReferrerBuilder.build("IncentivizedDownload", ConfigKeys.getPackageName(this), null);
		String downloadUrl = offer.getClickUrl() + referrer;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
		// The installation is recorded before the view intent starts, and the screen finishes
		// after logging, so the user does not come back to this offer.
		IxnerenAds.get().trackInstallation(this, offer.getId());
		startActivity(intent);
		tracker.logUserEvent("IncentivizedOffer", "DownloadClicked", offer.getId(), null);
		finish();
	}

	@Override
	public void onBackPressed() {
		tracker.logUserEvent("IncentivizedOffer", "BackClicked", offer.getId(), null);
		super.onBackPressed();
	}
}
