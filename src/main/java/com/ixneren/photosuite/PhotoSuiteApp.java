package com.ixneren.photosuite;

import android.app.Application;

/**
 * The app's start: runs the startup that the app's parts offer.
 */
public class PhotoSuiteApp extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
  }
}
