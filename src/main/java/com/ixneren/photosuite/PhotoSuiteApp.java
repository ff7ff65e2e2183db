package com.ixneren.photosuite;

import android.app.Application;

import app.content.ContentPacks;
import com.ixneren.photosuite.editor.DocumentStorage;

/**
 * The app's start: runs the startup that the app's parts offer.
 */
public class PhotoSuiteApp extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    ContentPacks.getInstance().init(this, getString(R.string.server_base_url) + getString(R.string.pack_server_path),
        DocumentStorage.getPacksDir(this), null);
  }
}
