/*
 * Background loader for AppSettings. run reads the "photosuite" preferences into the owner's
 * fields, falling back to a per-key default when a key is missing. It then releases
 * AppSettings.lock so that methods waiting in ensureReady can proceed.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.common.FlagString;

class PrefsLoader implements Runnable {
  final AppSettings owner;
  final Context context;


  PrefsLoader(AppSettings owner, Context context) {
    this.owner = owner;
    this.context = context;
  }

  @Override
  public void run() {
    // Loads the stored settings into the owner, then releases its lock
    final SharedPreferences prefs = context.getSharedPreferences("photosuite", Context.MODE_PRIVATE);
    owner.timestamp = FlagString.fromString(prefs.getString("ts", ""));
    owner.hraEnabled = prefs.getBoolean("hra", false);
    owner.hraEnabled = true; // always true

    // A missing install time defaults to the moment of loading.
    owner.installTime = prefs.getLong("ins", System.currentTimeMillis());
    owner.upgradeReminder = prefs.getBoolean("upr", false);
    owner.dudEnabled = prefs.getBoolean("dud", true);
    owner.uhdmrEnabled = prefs.getBoolean("uhdmr", false);
    owner.uhetEnabled = prefs.getBoolean("uhet", true);
    owner.queuedIdList = prefs.getString("qidl", null);
    owner.pptEnabled = prefs.getBoolean("ppt", true);

    // Released last, after every field is set; releasing any earlier would let waiters read a null
    // timestamp.
    AppSettings.lock.release();
  }
}
