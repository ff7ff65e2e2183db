/*
 * Stores one link in a private preferences file and opens it later: setLink overwrites any link
 * kept before, and processLink reads it, removes it, then starts a view intent, so each stored
 * link is opened at most once.
 */
package com.ixneren.photosuite;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixneren.common.android.DebugLog;

/**
 * Keeps the link that the app's install referrer carries and opens it.
 */
public class IxnerenLinkHandler {
  private static final String TAG = "IxnerenLinkHandler";
  private static final String PREFS_NAME = "ixneren_link";
  private static final String KEY_LINK = "link";

  private static IxnerenLinkHandler instance;

  private final Context context;

  private IxnerenLinkHandler(Context context) {
    this.context = context;
  }

  public static synchronized IxnerenLinkHandler getInstance(Context context) {
    if (instance == null) {
      // The application context is kept, so the singleton never holds an activity.
      instance = new IxnerenLinkHandler(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Keeps the link, still URL-encoded as the referrer carries it, until processLink.
   */
  public void setLink(String link) {
    // commit writes synchronously, so the link survives even if the process ends right after.
    getPrefs().edit().putString(KEY_LINK, link).commit();
  }

  /**
   * Opens the kept link once, with the app that views it, and forgets it.
   */
  public void processLink() {
    String link = getPrefs().getString(KEY_LINK, null);
    if (link == null) {
      return;
    }
    // The link is removed before the activity starts, so a failure to open it cannot make it open
    // again on the next call.
    getPrefs().edit().remove(KEY_LINK).commit();
    // Decoding turns %3A into ':' and %2F into '/' before the string is parsed as a URI.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.decode(link)));
    // NEW_TASK is required because the context here is the application, not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // With no app able to view it, the link is only logged; it is already removed, so it is not
      // tried again.
      DebugLog.logWarning(TAG, "No app opens the link " + link, e);
    }
  }

  private SharedPreferences getPrefs() {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }
}
