/*
 * Gson fills the fields of DiffGame and Difference by their names from the bundled JSON. loadGames
 * reads the whole array at once, and a failure to read or close the resource becomes an
 * IllegalStateException.
 */
package com.ixneren.photosuite.games.diffgame;

import android.content.Context;

import com.google.gson.Gson;
import com.ixneren.common.FileUtils;
import com.ixneren.photosuite.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * One round: two pictures (names the game server's UrlResolver resolves) and the spots where they
 * differ, in pixels of the pictures. The games ship in res/raw/diff_games.json as Gson reads them.
 */
public class DiffGame {

  public static class Difference {
    float x;
    float y;
    float radius;

    /**
     * An inclusive squared-distance test that needs no square root: with centre (10, 10) and
     * radius 5, the point (13, 14) gives 9 + 16 = 25 and is inside.
     */
    boolean contains(float px, float py) {
      return (px - x) * (px - x) + (py - y) * (py - y) <= radius * radius;
    }
  }

  private String[] imageUrls;
  private Difference[] differences;

  public String[] getImageUrls() {
    return imageUrls;
  }

  public Difference[] getDifferences() {
    return differences;
  }

  static DiffGame[] loadGames(Context context) {
    InputStream in = context.getResources().openRawResource(R.raw.diff_games);
    try {
      // The inner try closes the stream before any error is wrapped.
      try {
        return new Gson().fromJson(FileUtils.readUtf8String(in), DiffGame[].class);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new IllegalStateException("Can't read the games", e);
    }
  }
}
