/*
 * Small float and int helpers; min returns b on a tie or when either value is NaN, and toInt turns
 * -2.7 into -2.
 */
package com.ixneren.common.math;

public class MathUtils {

  public static float min(float a, float b) {
    return a < b ? a : b;
  }

  public static int max(int a, int b) {
    return a > b ? a : b;
  }

  /**
   * Truncates toward zero, as a cast does.
   */
  public static int toInt(float f) {
    return (int) f;
  }
}
