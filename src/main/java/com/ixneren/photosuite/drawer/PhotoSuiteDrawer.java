/*
 * Builds the navigation drawer's photography-apps section, either as one submenu item per app or,
 * in single mode, as one entry that opens a dialog listing the apps. The order comes from the
 * drawer_order2 preference, which getDrawerOrder expands from short names to package names. The
 * running app is skipped, and each remaining package is shown from the static appEntries table if
 * registered, otherwise from a matching ads offer, or not at all. Generated menu item ids are
 * mapped to package names in the static menuPackageNames map so onMenuItemSelected can resolve a
 * tap. Each tap on an app ends in launchApp, which logs analytics and then opens the installed app
 * or a promo activity.
 */
package com.ixneren.photosuite.drawer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.app.photosuite.R;

import com.ixneren.ads.lib.Offer;
import com.ixneren.ads.lib.IxnerenAds;
import com.ixneren.common.StringUtils;
import com.ixneren.common.android.Analytics2;
import com.ixneren.common.android.AnalyticsTracker;
import com.ixneren.common.android.AppPreferences;
import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.NavigationDrawerHelper;
import com.ixneren.common.android.ReferrerSource;
import com.ixneren.common.android.IxnerenAppInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoSuiteDrawer extends NavigationDrawerHelper {

	/**
	 * Convenience constructor for the full, multi-item drawer with no excluded apps.
	 */
	public PhotoSuiteDrawer(AppCompatActivity activity, int layoutId, int listId) {
		this(activity, layoutId, listId, false, null);
	}

	/**
	 * Shared by all drawer instances: each menu id assigned in the constructor maps to its package
	 * for handleMenuItemClick; a later construction overwrites the same ids, since numbering
	 * restarts at 778 each time.
	 */
	private static final Map<Integer, String> menuPackageNames = new HashMap<>();
	/**
	 * Static registry keyed by package name and filled once by registerApps; packages absent here
	 * are looked up among ad offers instead.
	 */
	static Map<String, AppEntry> appEntries = new HashMap<>();

	/**
	 * Display and launch data for an app known without an ad offer; activityClass is its promo
	 * screen, and null makes launchApp fall back to GenericPromoActivity.
	 */
	static class AppEntry {
		String packageName;
		Class activityClass = null;
		Integer iconRes;
		int titleRes;

		public AppEntry(String packageName, Context context,
				Class activityClass,
				Integer iconRes,
				int titleRes) {
			this.packageName = packageName;
			this.activityClass = activityClass;
			this.iconRes = iconRes;
			this.titleRes = titleRes;
		}
	}

	/**
	 * Instantiates navigation drawer with ordering based on preferences.
	 */
	public PhotoSuiteDrawer(AppCompatActivity activity, int layoutId, int listId, boolean single, List<IxnerenAppInfo> excludedApps) {
		super(activity, layoutId, listId);

		this.single = single;

		// The registry is static, so it is filled only on the first construction in a process and
		// later drawers reuse it.
		if (appEntries.isEmpty()) {
			registerApps(activity);
		}

		navigationView.inflateHeaderView(R.layout.photosuite_drawer_header);

		// Single mode shows a fixed menu whose item opens the suite dialog instead of listing the
		// apps here.
		if (single) {
			navigationView.inflateMenu(R.menu.photosuite_drawer_menu_single);
		}
		else {
			String[] drawerOrder = getDrawerOrder();
			// Returning here leaves the drawer with only its header and no apps menu.
			if (drawerOrder.length <= 0) {
				return;
			}

			navigationView.inflateMenu(R.menu.photosuite_drawer_menu);
			Menu menu = navigationView.getMenu();

			// Apps are added into the submenu of the first item of the inflated menu.
			MenuItem submenuItem = menu.getItem(0);
			SubMenu subMenu = submenuItem.getSubMenu();

			// Ids are pre-incremented, so the first app gets 778; every added item shares the
			// photography group that onMenuItemSelected checks.
			int menuId = 777;
			String currentPackage = ConfigKeys.getPackageName(activity);
			for (String appPackageName : drawerOrder) {
				if (appPackageName.equals(currentPackage)) {
					continue;
				}

				// A package matching any excluded app's package name is skipped; the scan goes on
				// after a match, but the outcome is the same.
				if (excludedApps != null) {
					boolean exclude = false;
					for (IxnerenAppInfo excludedApp : excludedApps) {
						if (excludedApp.getPackageName().equals(appPackageName)) {
							exclude = true;
						}
					}
					if (exclude) {
						continue;
					}
				}

				if (appEntries.containsKey(appPackageName)) {
					AppEntry entry = appEntries.get(appPackageName);
					MenuItem item = subMenu.add(R.id.photography_suite_menu_group, ++menuId, Menu.NONE, entry.titleRes);
					item.setIcon(entry.iconRes);
					menuPackageNames.put(menuId, appPackageName);

				}
				else {
					// Unregistered packages need an offer whose id resolves to the same package;
					// with no offers or no match, the package gets no menu item.
					List<Offer> offers = IxnerenAds.get().getOffers();
					if (offers == null) {
						continue;
					}
					for (Offer o : offers) {
						String offerId = o.getId();
						// Offer ids may use the short form, e.g. ".sm" becomes "com.ixneren.sm",
						// so they compare against full package names.
						if (offerId.startsWith(".")) {
							offerId = "com.ixneren" + offerId;
						}
						if (offerId.equals(appPackageName)) {
							MenuItem item = subMenu.add(R.id.photography_suite_menu_group, ++menuId, Menu.NONE,
									o.getTitle());
							// The offer bitmap is wrapped in a BitmapDrawable with the activity's
							// resources so it can be set as the menu icon.
							Bitmap icon = loadOfferIcon(activity, o);
							@SuppressWarnings("deprecation")
							Drawable drawable = new BitmapDrawable(activity.getResources(), icon);
							item.setIcon(drawable);

							menuPackageNames.put(menuId, appPackageName);
							// Stopping at the first matching offer gives each package at most one
							// item.
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Registers seven apps with bundled icons and titles; three have dedicated promo activities,
	 * the others use the generic promo screen when not installed.
	 */
	private static void registerApps(Context context) {
		appEntries.put(IxnerenAppInfo.COLLAGE_MAKER.getPackageName(),
				new AppEntry(IxnerenAppInfo.COLLAGE_MAKER.getPackageName(), context,
						PhotoCollageMakerPromoActivity.class,
						R.drawable.photosuite_drawer_ic_pcm_grey,
						R.string.pcm_name));

		appEntries.put(IxnerenAppInfo.SLIDESHOW_MAKER.getPackageName(),
				new AppEntry(IxnerenAppInfo.SLIDESHOW_MAKER.getPackageName(), context,
						null,
						R.drawable.photosuite_drawer_ic_sm_grey,
						R.string.sm_name));

		appEntries.put(IxnerenAppInfo.FACE_CHANGER2.getPackageName(),
				new AppEntry(IxnerenAppInfo.FACE_CHANGER2.getPackageName(), context,
						FaceChanger2PromoActivity.class,
						R.drawable.photosuite_drawer_ic_fc_grey,
						R.string.fc2_name));

		appEntries.put(IxnerenAppInfo.VIDEO_COLLAGE_MAKER.getPackageName(),
				new AppEntry(IxnerenAppInfo.VIDEO_COLLAGE_MAKER.getPackageName(), context,
						null,
						R.drawable.photosuite_drawer_ic_vcm_grey,
						R.string.vcm_name));

		appEntries.put(IxnerenAppInfo.FACE_EDITOR.getPackageName(),
				new AppEntry(IxnerenAppInfo.FACE_EDITOR.getPackageName(), context,
						FaceEditorPromoActivity.class,
						R.drawable.photosuite_drawer_ic_fe_grey,
						R.string.fe_name));

		appEntries.put(IxnerenAppInfo.TALKING_FRIENDS.getPackageName(),
				new AppEntry(IxnerenAppInfo.TALKING_FRIENDS.getPackageName(), context,
						null,
						R.drawable.photosuite_drawer_ic_tf_grey,
						R.string.tf_name));

		appEntries.put(IxnerenAppInfo.PHOTOBOOTH.getPackageName(),
				new AppEntry(IxnerenAppInfo.PHOTOBOOTH.getPackageName(), context,
						null,
						R.drawable.photosuite_drawer_ic_pb_grey,
						R.string.pb_name));
	}

	/**
	 * @return true if the menu item id is unknown, false otherwise
	 */
	private static boolean handleMenuItemClick(Context context, int menuItemId) {

		// Ids come from menuPackageNames, filled while building the submenu; an unknown id trips
		// the debug assertion and returns true, which makes onMenuItemSelected return false
		// without closing the drawer.
		String packageName = menuPackageNames.get(menuItemId);
		boolean isKnownId = packageName != null;

		DebugLog.assertTrue(isKnownId);
		if (isKnownId == false) {
			return true;
		}

		// launchApp returns false on every path, so a known id always yields false here.
		return launchApp(context, packageName);
	}

	/**
	 * Logs the click to both analytics trackers, then starts the installed app with
	 * FLAG_ACTIVITY_SINGLE_TOP, or, if it is not installed, opens its registered promo activity or
	 * GenericPromoActivity with the package in the etpn extra. Both promo intents carry the drawer
	 * referrer string as source. Returns false on every path.
	 */
	static boolean launchApp(Context context, String packageName) {
		AppEntry entry = appEntries.get(packageName);
		Class promoActivityClass = null;
		// Offer-only packages have no entry, so they always take the generic promo path.
		if (entry != null) {
			promoActivityClass = entry.activityClass;
		}
		String currentAppPackage = ConfigKeys.getPackageName(context);
		AnalyticsTracker.getInstance(context).logUserEvent("DrawerPhotographyApplicationClicked", packageName,
				currentAppPackage, null);
		Analytics2.getInstance().logEvent("drawerPhotographyAppClicked", packageName);

		if (ConfigKeys.isPackageInstalled(context, packageName)) {
			ConfigKeys.startInstalledApp(context, packageName, Intent.FLAG_ACTIVITY_SINGLE_TOP);

		}
		else {
			if (promoActivityClass == null) {
				Intent intent = new Intent(context, GenericPromoActivity.class);
				intent.putExtra("source", ReferrerSource.PHOTOSUITE_DRAWER.getReferrerString());
				intent.putExtra("etpn", packageName);
				context.startActivity(intent);

			}
			else {
				Intent intent = new Intent(context, promoActivityClass);
				intent.putExtra("source", ReferrerSource.PHOTOSUITE_DRAWER.getReferrerString());
				context.startActivity(intent);

			}
		}
		return false;
	}

	/**
	 * Decodes the offer's menu icon from the value of getMenuIconUrl as a local file path; an
	 * empty value, or a decode that throws, falls back to the bundled default grey icon, and the
	 * exception is reported.
	 */
	static Bitmap loadOfferIcon(Context context, Offer offer) {
		String iconUrl = offer.getMenuIconUrl();
		if (StringUtils.isEmpty(iconUrl)) {
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.photosuite_drawer_ic_default_grey);
		}
		Bitmap iconBitmap;
		try {
			iconBitmap = BitmapFactory.decodeFile(iconUrl);
		}
		catch (Throwable e) {
			ErrorReporter2.getInstance().logException(e);
			iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.photosuite_drawer_ic_default_grey);

		}
		return iconBitmap;
	}

	/**
	 * Default drawer order, as short app names
	 */
	private static final String DEFAULT_ORDER = ".pcm,.sm,.fc2,.vcm,.fe,.tf";

	private boolean single;

	/**
	 * Pairs the preference key read by getDrawerOrder with the default value, whose short names
	 * getDrawerOrder expands.
	 */
	public static String[] getDefaultOrder() {
		return new String[]{"drawer_order2", DEFAULT_ORDER};
	}

	/**
	 * Splits the comma-separated drawer_order2 value; a trimmed entry starting with a dot is
	 * replaced by the package name IxnerenAppInfo resolves for the rest of the name. Unresolved
	 * short names and entries without a dot stay as they were, untrimmed, so they only show if a
	 * package or offer id equals them exactly.
	 */
	private static String[] getDrawerOrder() {
		AppPreferences appPreferences = AppPreferences.getInstance();
		String orderString = appPreferences.getString("drawer_order2");
		String[] entries = orderString.split(",");
		for (int i = 0; i < entries.length; i++) {
			String s = entries[i].trim();
			if (s.startsWith(".")) {
				IxnerenAppInfo appInfo = IxnerenAppInfo.valueOfShortName(s.substring(1));
				if (appInfo != IxnerenAppInfo.UNKNOWN) {
					entries[i] = appInfo.getPackageName();
				}
			}
		}

		return entries;
	}

	/**
	 * Logs the suite-dialog click under the same event names launchApp uses, with "suiteDialog" as
	 * the label, then shows a new dialog fragment without a tag.
	 */
	private void showSuiteDialog() {
		String currentAppPackage = ConfigKeys.getPackageName(activity);
		AnalyticsTracker.getInstance(activity).logUserEvent("DrawerPhotographyApplicationClicked", "suiteDialog",
				currentAppPackage, null);
		Analytics2.getInstance().logEvent("drawerPhotographyAppClicked", "suiteDialog");

		SuiteDialogFragment dialog = new SuiteDialogFragment();
		dialog.show(activity.getSupportFragmentManager(), null);
	}

	/**
	 * Dialog listing the same apps in the same order as the drawer, minus the running app; the
	 * drawer's excluded apps do not apply here. Each row launches its app through
	 * DialogItemClickListener.
	 */
	public static class SuiteDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.photosuite_drawer_dialog, null);

			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The OK button has an empty handler; the AlertDialog dismisses itself after a button
			// click.
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}

			});

			builder.setTitle(R.string.our_photography_apps);
			builder.setView(dialogView);
			LinearLayout menuContainer = dialogView.findViewById(R.id.dialog_menu_container);
			// Read again here, since the fragment holds no reference to the drawer.
			String[] drawerOrder = getDrawerOrder();
			String currentPackage = ConfigKeys.getPackageName(getContext());

			for (String appPackageName : drawerOrder) {
				if (appPackageName.equals(currentPackage)) {
					continue;
				}

				// A row is inflated for every package but added to the container only when it is
				// filled from an entry or a matching offer.
				View itemView = inflater.inflate(R.layout.photosuite_drawer_dialog_item, null);
				ImageView imageView = itemView.findViewById(R.id.item_icon);
				TextView textView = itemView.findViewById(R.id.item_text);

				if (appEntries.containsKey(appPackageName)) {
					AppEntry entry = appEntries.get(appPackageName);
					imageView.setImageResource(entry.iconRes);
					textView.setText(entry.titleRes);

					bindItemClick(itemView, appPackageName);

					menuContainer.addView(itemView);
				}
				else {
					// Same offer matching as the drawer constructor, including the expansion of
					// dot-prefixed offer ids.
					List<Offer> offers = IxnerenAds.get().getOffers();
					if (offers == null) {
						continue;
					}
					for (Offer o : offers) {
						String offerId = o.getId();
						if (offerId.startsWith(".")) {
							offerId = "com.ixneren" + offerId;
						}
						if (offerId.equals(appPackageName)) {
							Bitmap icon = loadOfferIcon(getContext(), o);
							imageView.setImageBitmap(icon);
							textView.setText(o.getTitle());

							bindItemClick(itemView, appPackageName);

							menuContainer.addView(itemView);

							break;
						}

					}
				}
			}

			return builder.create();
		}

		/**
		 * Each row gets its own listener holding this fragment, so a tap can dismiss the dialog
		 * after launching.
		 */
		private void bindItemClick(final View itemView, final String appPackageName) {
			itemView.setOnClickListener(new DialogItemClickListener(this, appPackageName));
		}
	}

	@Override
	public boolean onMenuItemSelected(MenuItem menuItem) {
		// Taps on generated app items resolve through menuPackageNames; an unknown id returns
		// false and leaves the drawer open.
		if (menuItem.getGroupId() == R.id.photography_suite_menu_group) {
			if (handleMenuItemClick(activity, menuItem.getItemId())) {
				return false;
			}
			closeDrawer();
		}
		else if (menuItem.getGroupId() == R.id.photography_suite_single_menu_group) {
			// The single-mode item opens the suite dialog instead of launching an app.
			showSuiteDialog();
			closeDrawer();
		}
		// Known app taps and the single-mode item still reach the base handler after the drawer is
		// closed.
		return super.onMenuItemSelected(menuItem);
	}

	@Override
	public void onDrawerOpened() {
		super.onDrawerOpened();

		// Logs each drawer opening with the running app's package as both label and source.
		String currentAppPackage = ConfigKeys.getPackageName(activity);
		AnalyticsTracker.getInstance(activity).logUserEvent("DrawerOpened", currentAppPackage, currentAppPackage, null);
	}
}
