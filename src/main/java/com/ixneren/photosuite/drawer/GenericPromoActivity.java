/*
 * Builds a promo screen from one package name. getPromotedPackage picks that name: subclasses fix
 * it, and the base reads it from the intent. onCreate fills the icon and title from the drawer's
 * registered entry or, failing that, from a matching ad offer. The get button then opens the store
 * page for the same package. The referrer source is read once in onCreate and captured by the
 * click listener, so every tap sends the same referrer query.
 */
package com.ixneren.photosuite.drawer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.app.photosuite.R;

import com.ixneren.ads.lib.AdsLoader;
import com.ixneren.ads.lib.IxnerenAds;
import com.ixneren.ads.lib.Offer;
import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.ReferrerSource;

/**
 * The promo screen of a sister app that is not installed: its name and icon, and a button that
 * opens its store page. The app is the package in the "etpn" extra; "source" holds the referrer
 * string of the ReferrerSource that opened the screen.
 */
public class GenericPromoActivity extends AppCompatActivity {

	protected String getPromotedPackage() {
		return getIntent().getStringExtra("etpn");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photosuite_drawer_promo);
		final String packageName = getPromotedPackage();
		ImageView icon = findViewById(R.id.promo_icon);
		TextView name = findViewById(R.id.promo_name);
		// A registered app shows the drawer's icon and name, any other the offer's.
		PhotoSuiteDrawer.AppEntry entry = PhotoSuiteDrawer.appEntries.get(packageName);
		if (entry != null) {
			icon.setImageResource(entry.iconRes);
			name.setText(entry.titleRes);
		} else {
			for (Offer offer : IxnerenAds.get().getOffers()) {
				// An offer id starting with a dot is relative, and the fixed prefix here goes
				// before it to form the package name. Every matching offer sets the views, so the
				// last match wins; with no match the layout's own icon and title stay.
				if (packageName.equals(offer.getId().startsWith(".") ? "com.ixneren" + offer.getId() : offer.getId())) {
					icon.setImageBitmap(PhotoSuiteDrawer.loadOfferIcon(this, offer));
					name.setText(offer.getTitle());
				}
			}
		}

		final ReferrerSource source = ReferrerSource.fromReferrerString(getIntent().getStringExtra("source"));
		findViewById(R.id.promo_get).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is the store details prefix, then the package, then a referrer query
				// built from the source and this app's configured package name.
				String storeUrl = getString(R.string.store_details_url) + packageName
						+ AdsLoader.buildReferrerQuery(source, ConfigKeys.getPackageName(GenericPromoActivity.this), null);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
			}
		});
	}
}
