/*
 * Shows the native ad held by AppOfTheDayController as a full screen. onCreate reads the shared ad
 * and closes at once unless the controller reports it loaded; otherwise it fills the icon, cover,
 * title, description and call-to-action views from the ad's assets and registers the layout with
 * the ad. The screen closes on an ad click or dismissal, or on the up button, and each start is
 * reported to Analytics2.
 */
package com.ixneren.ads.appoftheday;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.NativeAd;
import com.ixneren.ads.lib.R;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.Analytics2;
import com.ixneren.common.android.image.ImageLoader;

public class AppOfTheDayActivity extends AppCompatActivity {
	
	private ImageLoader imageLoader;
	private NativeAd nativeAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adslib_activity_app_of_the_day);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// The ad comes from the singleton controller, so this screen shows whatever that
		// controller last loaded. The loaded check must run before any asset is read, since an
		// unloaded ad has no icon or image URL to fetch.
		nativeAd = AppOfTheDayController.getInstance(this).getNativeAd();
		if (!AppOfTheDayController.getInstance(this).isLoaded()) {
			finish();
			return;
		}

		imageLoader = new ImageLoader(this, "ads", 2);
		ImageView icon = findViewById(R.id.ad_icon);
		String iconUrl = nativeAd.getIcon().getUrl();
		imageLoader.loadImage(iconUrl, icon);
		
		ImageView coverImage = findViewById(R.id.ad_cover_image);
		String coverImageUrl = nativeAd.getImage().getUrl();
		imageLoader.loadImage(coverImageUrl, coverImage);
		
		TextView title = findViewById(R.id.ad_title);
		title.setText(nativeAd.getTitle());

		TextView subtitle = findViewById(R.id.ad_description);
		subtitle.setText(nativeAd.getSubtitle());
		
		Button callToAction = findViewById(R.id.ad_call_to_action_button);
		callToAction.setText(nativeAd.getCallToAction());
		
		ViewGroup adLayout = findViewById(R.id.ad_layout);
		
		// The controller loaded the ad before this screen opened, so a load callback arriving here
		// fails an assertion.
		nativeAd.setListener(new AdListener() {
			@Override
			public void onLoaded(String adNetworkName) {
				DebugLog.failAssertion("Should be already loaded, without refresh!");
			}

			@Override
			public void onFailedToLoad(AdError adError) {
				DebugLog.failAssertion("Should be already loaded, without refresh!");
			}

			@Override
			public void onClicked() {
				finish();
			}

			@Override
			public void onDismissed() { 
                finish();
			}
		});
		// Registration comes last, after every asset view is filled and the listener is set.
		nativeAd.registerView(adLayout);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics2.getInstance().onStart(this);
	}
}
