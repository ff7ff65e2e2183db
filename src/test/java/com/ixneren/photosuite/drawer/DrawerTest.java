/*
 * Tests the launcher's drawer of sister apps. The order and set of entries come from the
 * drawer_order2 remote value, and fake installed apps are registered with the shadow package
 * manager. Rows are found by their visible text after the NavigationView is laid out. Tapping an
 * installed app's row launches it; other rows open a promo screen, whose Get button opens the
 * store page with a referrer. Offers are fetched at start from the local server and filtered
 * before they reach the drawer, so tests wait for the offer count first.
 */
package com.ixneren.photosuite.drawer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.ixneren.ads.lib.IxnerenAds;
import com.ixneren.photosuite.LocalServer;
import com.ixneren.photosuite.MainActivity;
import com.ixneren.photosuite.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's drawer of sister apps, the suite dialog, the promo screens and the offers they list. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void drawerListsSisterAppsInOrderAndOpensThem() {
    // Entries are comma separated and may have spaces around them.
    setDrawerOrder(".fe, .ps,.pcm, .sm");
    // Only this app is installed, so its row launches it while the other rows open promos.
    installLaunchableApp("com.ixneren.faceeditor");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    SubMenu apps = ((NavigationView) activity.findViewById(R.id.drawer_list)).getMenu().getItem(0).getSubMenu();
    // Four entries become three rows: the running app's entry is left out, and the rest keep the
    // configured order.
    assertEquals("ordered, without the running app",
        List.of("Face editor", "Collage maker", "Slideshow maker"), titles(apps));

    tap(activity, "Face editor");
    Intent started = shadowOf(app).getNextStartedActivity();
    // The launch targets the component that installLaunchableApp registered.
    assertEquals(new ComponentName("com.ixneren.faceeditor", "com.ixneren.faceeditor.Main"), started.getComponent());

    tap(activity, "Collage maker");
    started = shadowOf(app).getNextStartedActivity();
    // This entry has its own promo screen. The next one uses the generic screen, filled from the
    // intent.
    assertEquals(PhotoCollageMakerPromoActivity.class.getName(), started.getComponent().getClassName());

    tap(activity, "Slideshow maker");
    started = shadowOf(app).getNextStartedActivity();
    assertEquals(GenericPromoActivity.class.getName(), started.getComponent().getClassName());
    GenericPromoActivity promo = Robolectric.buildActivity(GenericPromoActivity.class, started).setup().get();
    assertEquals("Slideshow maker", ((TextView) promo.findViewById(R.id.promo_name)).getText().toString());
    assertNotNull(((ImageView) promo.findViewById(R.id.promo_icon)).getDrawable());
    promo.findViewById(R.id.promo_get).performClick();
    // The referrer names the drawer as source and this app's package as campaign, URL-encoded into
    // a single parameter.
    assertEquals("https://play.google.com/store/apps/details?id=com.ixneren.sm&referrer=utm_source%3DDrawer-PhotosuiteDrawer"
        + "%26utm_campaign%3Dcom.ixneren.photosuite", shadowOf(promo).getNextStartedActivity().getDataString());
  }

  @Test
  public void singleModeSuiteDialogRowsOpenApps() {
    setDrawerOrder(".vcm,.fc2");
    installLaunchableApp("com.ixneren.vcm");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    NavigationView navigationView = activity.findViewById(R.id.drawer_list);
    // Clears the rows built at start, so the drawer built next is the only content of the menu.
    navigationView.getMenu().clear();
    // Built with true, this drawer shows its entries behind the single "Our photography apps" row,
    // which opens the suite dialog.
    new PhotoSuiteDrawer(activity, R.id.drawer_layout, R.id.drawer_list, true, null);
    tap(activity, "Our photography apps");

    // There is one row per drawer_order2 entry, in order.
    ViewGroup rows = suiteDialog(activity).findViewById(R.id.dialog_menu_container);
    assertEquals(2, rows.getChildCount());
    assertEquals("Video collage maker", ((TextView) rows.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
    rows.getChildAt(0).performClick();
    // The click's work is posted, so the looper must run before the start can be seen.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("com.ixneren.vcm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

    // The dialog is opened again before its second row is tapped.
    tap(activity, "Our photography apps");
    rows = suiteDialog(activity).findViewById(R.id.dialog_menu_container);
    assertEquals("Face changer", ((TextView) rows.getChildAt(1).findViewById(R.id.item_text)).getText().toString());
    rows.getChildAt(1).performClick();
    // The uninstalled app's row opens its own promo screen.
    assertEquals(FaceChanger2PromoActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void offersFromLocalConfigAppearInDrawer() throws Exception {
    setDrawerOrder(".pcm,com.ixneren.newapp");
    try (LocalServer server = new LocalServer(folder.getRoot())) {
      // These bytes are served at the URL named by the offer's menuIconUrl.
      server.put("ads/newapp_icon.png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
      server.put("ads/offers.json", ("{\"offers\": [{\"id\": \".newapp\", \"title\": \"New app\","
          + " \"menuIconUrl\": \"http://localhost:" + LocalServer.PORT + "/ads/newapp_icon.png\"}]}").getBytes(UTF_8));
      // Offers are fetched in the background at start. The test waits for one to arrive before the
      // server closes.
      waitForOffers(1);
    }
    assertTrue("icon fetched", IxnerenAds.get().getOffers().get(0).getMenuIconUrl().endsWith("/ads/newapp_icon.png"));

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    SubMenu apps = ((NavigationView) activity.findViewById(R.id.drawer_list)).getMenu().getItem(0).getSubMenu();
    // The offer's title shows as a row after the configured entry.
    assertEquals(List.of("Collage maker", "New app"), titles(apps));
    tap(activity, "New app");
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(GenericPromoActivity.class.getName(), started.getComponent().getClassName());
    // The generic promo receives the full package name in the etpn extra.
    assertEquals("com.ixneren.newapp", started.getStringExtra("etpn"));
  }

  @Test
  public void offerFilterDropsInstalledAppsTooNewAndroidVersionsAndMissingAnchors() throws Exception {
    installLaunchableApp("com.ixneren.faceeditor");
    try (LocalServer server = new LocalServer(folder.getRoot())) {
      // Five offers go in and two remain, in their original order. Dropped are the installed app's
      // offer, the one needing Android 99, and the one whose only anchor app is absent. Kept are
      // the one with minimum 21 and one installed anchor, and the one with no conditions.
      server.put("ads/offers.json", ("{\"offers\": [{\"id\": \".faceeditor\"}, {\"id\": \".sm\", \"minAndroidVersion\": 99},"
          + " {\"id\": \".tf\", \"anchorApps\": [\"com.other.missing\"]}, {\"id\": \".pb\", \"minAndroidVersion\": 21,"
          + " \"anchorApps\": [\"com.other.missing\", \"com.ixneren.faceeditor\"]}, {\"id\": \"com.other.app\"}]}").getBytes(UTF_8));
      waitForOffers(2);
    }
    assertEquals(".pb", IxnerenAds.get().getOffers().get(0).getId());
    assertEquals("com.other.app", IxnerenAds.get().getOffers().get(1).getId());
  }

  /** Runs the main looper until the offers loaded at the app's start number count. */
  public static void waitForOffers(int count) throws InterruptedException {
    // Waits up to 500 rounds of 20 ms, idling the looper so results posted to the main thread are
    // delivered.
    for (int i = 0; i < 500 && IxnerenAds.get().getOffers().size() != count; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertEquals(count, IxnerenAds.get().getOffers().size());
  }

  private void setDrawerOrder(String order) {
    // Must be written before MainActivity is built, because the drawer is filled when the activity
    // is set up.
    app.getSharedPreferences("remotePrefs", Context.MODE_PRIVATE).edit().putString("drawer_order2", order).commit();
  }

  private void installLaunchableApp(String packageName) {
    ComponentName main = new ComponentName(packageName, packageName + ".Main");
    // The launcher filter makes the package manager report the app as launchable. This decides
    // between launching it and opening a promo.
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
  }

  private static List<String> titles(SubMenu menu) {
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      titles.add(item.getTitle().toString());
    }
    return titles;
  }

  /** Taps the drawer's row with this text, as the user does with the drawer open. */
  private static void tap(MainActivity activity, String text) {
    NavigationView navigationView = activity.findViewById(R.id.drawer_list);
    // The menu rows become findable only after layout, so the view is measured and laid out at 600
    // by 2000 before the text search.
    navigationView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    navigationView.layout(0, 0, 600, 2000);
    View row = findText(navigationView, text);
    assertNotNull(text, row);
    // The matching view can be a text view inside the row, so this climbs to the first clickable
    // ancestor.
    while (!row.isClickable()) {
      row = (View) row.getParent();
    }
    row.performClick();
    // Runs what the click posted, such as starting an activity or showing the dialog.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static View findText(View root, String text) {
    ArrayList<View> found = new ArrayList<>();
    root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    // Returns the first match only, or null when no view shows the text.
    return found.isEmpty() ? null : found.get(0);
  }

  private static Dialog suiteDialog(MainActivity activity) {
    // The suite dialog's fragment is taken as the activity's first fragment.
    DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
    return fragment.getDialog();
  }
}
