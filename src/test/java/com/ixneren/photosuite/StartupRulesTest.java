/*
 * Pins down two pieces the start depends on. RemoteConfig reads string values from the remotePrefs
 * store and parses them per requested type, falling back to the setDefaults values when a number
 * does not parse. Experiments picks a variant from the stored user bucket and saves it. A local
 * override replaces that choice, and a remote ex_defs entry replaces the override.
 */
package com.ixneren.photosuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import com.ixneren.common.android.RemoteConfig;
import com.ixneren.common.android.experiments.ExperimentList.ExperimentId;
import com.ixneren.common.android.experiments.Experiments;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the start rests on: RemoteConfig's fallbacks and Experiments' variant choice. */
@RunWith(RobolectricTestRunner.class)
public class StartupRulesTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences remote = app.getSharedPreferences("remotePrefs", Context.MODE_PRIVATE);

  @Test
  public void remoteConfigFallsBackToDefaults() {
    RemoteConfig config = new RemoteConfig();
    // Defaults come as flat key, value pairs: the first array holds numeric and boolean values,
    // the second holds strings.
    config.setDefaults(app, new String[] {"i", "5", "l", "7", "f", "1.5", "b", "1"}, new String[] {"s", "x"});
    assertTrue("a default of 1 is true", config.getBoolean("b"));
    assertEquals("x", config.getString("s"));
    // A key with neither a default nor a remote value comes back as the text "null".
    assertEquals("null", config.getString("no default"));

    // "five" and "" fall back to 5 and 7. "1,5" uses a comma, so it is not parsed and 1.5 stays.
    // "yes", however, gives false rather than the default true.
    remote.edit().putString("i", "five").putString("l", "").putString("f", "1,5").putString("b", "yes").commit();
    assertEquals(5, config.getInt("i"));
    assertEquals(7, config.getLong("l"));
    assertEquals(1.5f, config.getFloat("f"), 0);
    assertFalse("an unparsable boolean is false", config.getBoolean("b"));

    // Remote values that parse win over the defaults.
    remote.edit().putString("i", "9").putString("s", "y").commit();
    assertEquals(9, config.getInt("i"));
    assertEquals("y", config.getString("s"));
  }

  @Test
  public void experimentVariantFollowsUserBucketUnlessOverridden() {
    ExperimentId id = ExperimentId.DONT_SHOW_INTERSTITIAL_ON_LAUNCH;
    // Buckets 49 and 50 fall on either side of the split.
    assertEquals("shown_on_load", variantForBucket(49));
    assertEquals("not_shown_on_load", variantForBucket(50));
    // The variant chosen at bucket 50 was saved, so moving to bucket 0 does not change it.
    setBucket(0);
    assertEquals("the chosen variant is kept", "not_shown_on_load", Experiments.getVariant(app, id));

    Experiments.setVariant(app, id, "shown_on_load");
    assertEquals("shown_on_load", Experiments.getVariant(app, id));
    // The remote ex_defs value beats the local override.
    remote.edit().putString("ex_defs", "{\"DONT_SHOW_INTERSTITIAL_ON_LAUNCH\":\"not_shown_on_load\"}").commit();
    assertEquals("the remote variant wins", "not_shown_on_load", Experiments.getVariant(app, id));
  }

  @Test
  public void theSavedVariantIsUsedOnTheFirstLookupAfterAStart() throws Exception {
    // Bucket 99 alone would give not_shown_on_load, as bucket 50 did, so getting shown_on_load
    // proves the saved value was read.
    setBucket(99);
    app.getSharedPreferences("experiments", Context.MODE_PRIVATE).edit()
        .putString("DONT_SHOW_INTERSTITIAL_ON_LAUNCH", "shown_on_load").commit();
    // A new process: the store is made again and reads what the last run saved.
    ReflectionHelpers.setStaticField(Class.forName("com.ixneren.common.android.experiments.ExperimentStore"), "instance", null);
    assertEquals("shown_on_load", Experiments.getVariant(app, ExperimentId.DONT_SHOW_INTERSTITIAL_ON_LAUNCH));
  }

  /** The variant a user in the bucket gets when none was chosen yet (a null variant is none). */
  private String variantForBucket(int bucket) {
    setBucket(bucket);
    // Clearing the variant lets the bucket decide on the next lookup.
    Experiments.setVariant(app, ExperimentId.DONT_SHOW_INTERSTITIAL_ON_LAUNCH, null);
    return Experiments.getVariant(app, ExperimentId.DONT_SHOW_INTERSTITIAL_ON_LAUNCH);
  }

  private void setBucket(int bucket) {
    // Experiments reads the bucket from user_bucket in config_keys.
    app.getSharedPreferences("config_keys", Context.MODE_PRIVATE).edit().putInt("user_bucket", bucket).commit();
  }
}
