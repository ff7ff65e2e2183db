/*
 * A plain x, y pair with public fields; set overwrites both, so one instance can be reused as an
 * output.
 */
package com.ixneren.common.math;

/**
 * A mutable 2D point or direction.
 */
public class Vector2 {
  public float x;
  public float y;

  public Vector2() {
  }

  public Vector2(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public void set(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
