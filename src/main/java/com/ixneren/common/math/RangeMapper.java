/*
 * Linear range mapping and clamping. map divides by inTo - inFrom, so equal input bounds give
 * infinity or NaN, and clamp returns min whenever min exceeds max.
 */
package com.ixneren.common.math;

public class RangeMapper {

  /**
   * Maps value linearly from [inFrom, inTo] to [outFrom, outTo], without clamping. For example
   * map(1000, 4000, 2500, 0, 400) gives 200.
   */
  public static float map(float inFrom, float inTo, float value, float outFrom, float outTo) {
    return outFrom + (value - inFrom) * (outTo - outFrom) / (inTo - inFrom);
  }

  public static float clamp(float value, float min, float max) {
    return Math.max(min, Math.min(max, value));
  }
}
