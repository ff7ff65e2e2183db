/*
 * Holds a segment's two end points, which set replaces, and derives its length and points along it
 * by linear interpolation, so one instance can be reused for many segments.
 */
package com.ixneren.common.math;

/**
 * Measures along the line from a start point through an end point.
 */
public class LineMath {
  private float x1;
  private float y1;
  private float x2;
  private float y2;

  public void set(float x1, float y1, float x2, float y2) {
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
  }

  public float length() {
    return (float) Math.hypot(x2 - x1, y2 - y1);
  }

  /**
   * Writes the point at the given distance from the start, toward the end, into out. With clamp
   * the point stays on the segment; otherwise it may lie beyond the end. A line of length zero
   * gives the start point.
   */
  public void getPointAtDistance(float distance, Vector2 out, boolean clamp) {
    float length = length();
    if (length == 0) {
      out.set(x1, y1);
      return;
    }
    if (clamp) {
      distance = RangeMapper.clamp(distance, 0, length);
    }
    // Example: from (0,0) to (3,4) the length is 5. Distance 10 gives t 2 and the point (6,8), or
    // (3,4) with clamp; a negative distance without clamp lies behind the start.
    float t = distance / length;
    out.set(x1 + (x2 - x1) * t, y1 + (y2 - y1) * t);
  }
}
