/*
 * Exercises content-pack installation end to end against a LocalServer that serves .czip archives
 * from a temporary folder. Each test starts with a fresh PackStore and a ContentPacks instance
 * initialised with the server's packs URL, the storage packs directory and a listener that records
 * installed pack ids. Persistence is checked by dropping the PackStore singleton through
 * reflection and initialising again, as a new process would. The tests cover the install dialog
 * and its cancel, restoring deleted files, removal and clean-up, checksum failure, malformed
 * stored JSON, and the preference store's round trip and tamper check.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ProgressBar;

import app.contentpacks.R;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.UriResolver;
import com.ixneren.common.android.preferences.ObfuscatedPreferences;
import com.ixneren.common.android.preferences.PreferencesProvider;
import com.ixneren.photosuite.LocalServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Content packs installed from a local pack server, as the catalog (res/raw) lists them. */
@RunWith(RobolectricTestRunner.class)
public class ContentPacksTest {
  /**
   * Pack id used by most tests; its archive is served at packs/<id>.czip.
   */
  private static final String PACK = "stickers_basic";
  /**
   * Entry names inside the pack's zip, which are also the file paths expected under packsDir after
   * extraction.
   */
  private static final String[] STICKERS = {"stickers/stickers_basic_1.png", "stickers/stickers_basic_2.png"};

  /**
   * Folder whose files LocalServer serves; put writes into it, and JUnit deletes it after each
   * test.
   */
  @Rule public TemporaryFolder serverRoot = new TemporaryFolder();

  private Application app;
  private String packsDir;
  /**
   * Receives each pack id the install listener reports, so tests can check that exactly the
   * expected installs were announced.
   */
  private final List<String> installed = new ArrayList<>();
  private LocalServer server;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Cleared before init so the store reads only what was persisted, not state kept from an
    // earlier test in the same process.
    resetStore();
    packsDir = FileUtils.joinPath(UriResolver.getStorageDir(app), "packs");
    server = new LocalServer(serverRoot.getRoot());
    initPacks();
  }

  @After
  public void tearDown() {
    // Every test's server uses the same LocalServer.PORT, so it is closed here before the next
    // setUp opens another.
    server.close();
  }

  @Test
  public void installDialogInstallsPackAndCancelStopsIt() throws Exception {
    server.put("packs/" + PACK + ".czip", czip(false, STICKERS));
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AtomicReference<Boolean> result = new AtomicReference<>();
    // No cancel listener is given here; result::set records the outcome the dialog reports.
    Dialog dialog = pm().showInstallDialog(activity, PACK, result::set, null);
    ProgressBar bar = dialog.findViewById(R.id.downloading_progress_bar);
    // Polls for up to 20,000 ms: idling the main looper delivers progress and result messages
    // posted by the download work, and the sleep gives that work time to run.
    for (long end = System.currentTimeMillis() + 20000; result.get() == null && System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals(Boolean.TRUE, result.get());
    assertEquals(100, bar.getProgress());
    assertFalse(dialog.isShowing());
    assertTrue(new File(packsDir, "stickers/stickers_basic_1.png").isFile());
    assertTrue(new File(packsDir, "stickers/stickers_basic_2.png").isFile());
    // The listener fired once, for this pack only.
    assertEquals(Arrays.asList(PACK), installed);
    // Dropping the store and initialising again shows that the install was written to persistent
    // storage, not only kept in memory.
    resetStore();
    initPacks();
    assertTrue("persisted", pm().isInstalled(PACK));
    assertTrue(pm().getInstallTime(PACK) > 0);

    // Cancel while the task waits for the download thread: nothing is downloaded or reported.
    server.put("packs/frames_classic.czip", czip(false, "frames/frames_classic_1.png"));
    // Fetched by reflection from a private static field.
    ExecutorService executor = downloadExecutor();
    CountDownLatch hold = new CountDownLatch(1);
    // Occupies the executor with a task held on the latch, so the install's download cannot start
    // before the cancel click below.
    executor.submit(() -> { hold.await(); return null; });
    AtomicReference<Boolean> cancelled = new AtomicReference<>(false);
    // Reset so any later call of the result callback would show up.
    result.set(null);
    dialog = pm().showInstallDialog(activity, "frames_classic", result::set, () -> cancelled.set(true));
    dialog.findViewById(R.id.cancel_download).performClick();
    hold.countDown();
    // Waits for a no-op submitted after the held task and the install's work, then idles the main
    // looper so any posted callback or dismissal is delivered before the checks.
    executor.submit(() -> { }).get();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(cancelled.get());
    assertFalse(dialog.isShowing());
    // After a cancel the result callback is never called, not even with false.
    assertNull(result.get());
    assertFalse(pm().isInstalled("frames_classic"));
    assertFalse(new File(packsDir, "frames/frames_classic_1.png").exists());
    // Still only the first pack: the cancelled install reported nothing.
    assertEquals(Arrays.asList(PACK), installed);
  }

  @Test
  public void reinstallMissingDownloadsDeletedFilesAgain() throws Exception {
    server.put("packs/" + PACK + ".czip", czip(false, STICKERS));
    // install runs to completion in the calling thread and returns its success.
    assertTrue(pm().install(app, PACK, null));
    File file = new File(packsDir, "stickers/stickers_basic_2.png");
    assertTrue(file.delete());
    installed.clear();
    // Restores the deleted file from the server; restoring is not treated as a new install, so the
    // listener stays silent.
    pm().reinstallMissing(app);
    assertTrue(file.isFile());
    assertTrue("not reported as a new install", installed.isEmpty());
  }

  @Test
  public void markRemovedForgetsPackAndCleanUpDeletesItsFiles() throws Exception {
    server.put("packs/" + PACK + ".czip", czip(false, STICKERS));
    assertTrue(pm().install(app, PACK, null));
    // A leftover partial download in packsDir, not tied to any installed pack.
    File stale = new File(packsDir, "old.czip" + com.ixneren.common.android.FileDownloader.PARTIAL_SUFFIX);
    FileUtils.writeUtf8File(stale.getPath(), "x");
    // Backdated by 2 × 60 × 60 × 1000 = 7,200,000 ms, two hours; the test expects cleanUp to
    // delete a partial file of that age.
    stale.setLastModified(System.currentTimeMillis() - 2 * 60 * 60 * 1000);

    assertTrue(pm().markRemoved(app, PACK));
    // A second removal of the same pack returns false because there is nothing left to remove.
    assertFalse(pm().markRemoved(app, PACK));
    resetStore();
    initPacks();
    assertFalse("persisted", pm().isInstalled(PACK));
    // A removed pack has no install time: null, not 0.
    assertNull(pm().getInstallTime(PACK));

    // markRemoved only forgets the pack; its files stay until cleanUp deletes them.
    pm().cleanUp(app);
    assertFalse(new File(packsDir, "stickers/stickers_basic_1.png").exists());
    assertFalse(stale.exists());
  }

  @Test
  public void corruptChecksumFailsInstall() throws Exception {
    server.put("packs/" + PACK + ".czip", czip(true, STICKERS));
    // The header checksum does not match the zip, so install returns false without extracting
    // files, reporting an install or keeping the download.
    assertFalse(pm().install(app, PACK, null));
    assertFalse(pm().isInstalled(PACK));
    assertFalse(new File(packsDir, "stickers").exists());
    assertTrue(installed.isEmpty());
    assertFalse("no download file left", new File(packsDir, PACK + ".czip.part").exists());
  }

  @Test
  public void packStoreDropsMalformedJsonAndKeepsTheRest() throws Exception {
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("PackStoreRefresh")) {
        // Must finish first so it cannot write the store over the list stored below.
        thread.join(); // the app start's refresh of the store
      }
    }
    String good = "{\"id\":\"kept\",\"items\":[]}";
    ObfuscatedPreferences prefs = PreferencesProvider.get(app);
    // One valid pack entry and one cut-off JSON string under the key the store reads.
    prefs.putStringList("com.ixneren.contentpacks.dap", Arrays.asList(good, "{\"id\":"));
    prefs.commit();
    // Cleared so getInstance builds a new store that parses the stored list.
    resetStore();
    PackStore store = PackStore.getInstance(app);
    assertEquals(1, store.getPacks().size());
    assertEquals("kept", store.getPacks().iterator().next().getId());
    // The store also rewrote the stored list without the malformed entry, leaving the valid one.
    List<String> stored = PreferencesProvider.get(app).getStringList("com.ixneren.contentpacks.dap", null);
    assertEquals(1, stored.size());
    assertTrue(stored.get(0).contains("\"id\":\"kept\""));
  }

  @Test
  public void obfuscatedPreferencesRoundTripListsSetsAndMaps() {
    ObfuscatedPreferences prefs = PreferencesProvider.get(app);
    Map<String, Long> map = new HashMap<>();
    map.put("a", 5L);
    map.put("b", -7L);
    Set<String> set = new HashSet<>(Arrays.asList("x", "y"));
    prefs.putStringList("list", Arrays.asList("one", "two", "one"));
    prefs.putStringSet("set", set);
    prefs.putLongMap("map", map);
    prefs.commit();

    // A separate get reads the committed values back from storage.
    ObfuscatedPreferences read = PreferencesProvider.get(app);
    assertEquals(Arrays.asList("one", "two", "one"), read.getStringList("list", null));
    assertEquals(set, read.getStringSet("set", null));
    assertEquals(map, read.getLongMap("map", null));
    // Reads the raw stored string from the underlying SharedPreferences file to show the value is
    // not kept as plain text.
    String stored = app.getSharedPreferences("obfuscated_prefs", Context.MODE_PRIVATE).getString("list", null);
    assertFalse("not plain text", stored.contains("one"));

    // A value altered outside the app fails validation and reads as the default.
    app.getSharedPreferences("obfuscated_prefs", Context.MODE_PRIVATE).edit().putString("list", "b" + stored).commit();
    assertNull(PreferencesProvider.get(app).getStringList("list", null));
  }

  private PackManager pm() {
    return ContentPacks.getInstance().getPackManager();
  }

  private void initPacks() {
    // The listener records every id reported as installed into the installed list.
    ContentPacks.getInstance().init(app, "http://localhost:" + LocalServer.PORT + "/packs/", packsDir, installed::add);
  }

  /** PackStore loads once per process; a new one reads what was stored. */
  private static void resetStore() throws Exception {
    // Sets the private static singleton field to null; this breaks if that field is renamed.
    Field field = PackStore.class.getDeclaredField("instance");
    field.setAccessible(true);
    field.set(null, null);
  }

  private static ExecutorService downloadExecutor() throws Exception {
    Field field = PackManager.class.getDeclaredField("downloadExecutor");
    field.setAccessible(true);
    return (ExecutorService) field.get(null);
  }

  /** A pack as a .czip: the zip's MD5 in hex (a wrong one if corrupt), then the zip. */
  private static byte[] czip(boolean corrupt, String... names) throws Exception {
    ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
      for (String name : names) {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(name.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
      }
    }
    byte[] body = zipBytes.toByteArray();
    // The checksum covers only the zip bytes, not the header that precedes them.
    String md5 = FileUtils.md5Hex(new ByteArrayInputStream(body));
    if (corrupt) {
      md5 = (md5.charAt(0) == '0' ? "1" : "0") + md5.substring(1);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(md5.getBytes(StandardCharsets.US_ASCII));
    out.write(body);
    return out.toByteArray();
  }
}
