/*
 * Samples a 32 by 32 grid of pixels, averages each channel into one colour, and then picks black
 * or white by that colour's brightness.
 */
package com.ixneren.photosuite.games;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Picks colours that go with a picture.
 */
public class ColorExtractor {

  private static final int SAMPLES = 32;

  /**
   * Returns the picture's average colour (over a grid of samples) and, at index 1, black or white,
   * whichever reads better on it.
   */
  public static int[] extractColors(Bitmap bitmap) {
    long red = 0;
    long green = 0;
    long blue = 0;
    int count = 0;
    for (int i = 0; i < SAMPLES; i++) {
      for (int j = 0; j < SAMPLES; j++) {
        // Example: a width of 100 gives columns 0, 3, 6 and so on up to 96, so pixels 97 to 99 are
        // never sampled.
        int pixel = bitmap.getPixel(i * bitmap.getWidth() / SAMPLES, j * bitmap.getHeight() / SAMPLES);
        red += Color.red(pixel);
        green += Color.green(pixel);
        blue += Color.blue(pixel);
        count++;
      }
    }
    int average = Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    double luminance = 0.299 * Color.red(average) + 0.587 * Color.green(average) + 0.114 * Color.blue(average);
    // Example: an average grey of 200 has luminance 200, which is above 128, so the second colour
    // is black.
    return new int[] {average, luminance > 128 ? Color.BLACK : Color.WHITE};
  }
}
