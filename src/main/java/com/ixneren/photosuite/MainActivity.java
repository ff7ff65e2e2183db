package com.ixneren.photosuite;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.ads.OnLoadInterstitial;

/**
 * The launcher screen.
 */
public class MainActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    OnLoadInterstitial.getInstance().loadAndShow(this);
  }
}
