/*
 * Parses a small SVG-like path string into segments that can be scaled, measured and drawn into an
 * android Path. Each segment is one command letter with a fixed number of absolute coordinates.
 * parse fills them, scale changes them in place, and getBounds caches a box that scale clears.
 */
package com.ixneren.common.android;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class SvgPath {
  /**
   * Argument counts: M and L take a point, O takes centre x, y and radius, Q takes control and end
   * points, and C takes two control points and an end point. Z and any other letter get no array,
   * so they must carry no numbers; lower-case letters are kept but draw nothing.
   */
  static class Segment {
    char command;
    float[] args;

    private Segment(char command) {
      this.command = command;
      switch (command) {
        case 'M':
        case 'L':
          args = new float[2];
          break;

        case 'O':
          args = new float[3];
          break;

        case 'Q':
          args = new float[4];
          break;

        case 'C':
          args = new float[6];
          break;

        default:
          break;
      }
    }

    private void setArg(int index, float f) {
      args[index] = f;
    }

    void scale(float xScale, float yScale) {
      switch (command) {
        case 'M':
        case 'L':
          args[0] *= xScale;
          args[1] *= yScale;
          break;

        case 'Q':
          args[0] *= xScale;
          args[1] *= yScale;
          args[2] *= xScale;
          args[3] *= yScale;
          break;

        // The centre scales like any point. The radius uses xScale, so a circle stays a circle
        // under uneven scaling.
        case 'O':
          args[0] *= xScale;
          args[1] *= yScale;
          args[2] *= xScale;
          break;

        case 'C':
          args[0] *= xScale;
          args[1] *= yScale;
          args[2] *= xScale;
          args[3] *= yScale;
          args[4] *= xScale;
          args[5] *= yScale;
          break;

        case 'Z':
          break;

        default:
          break;
      }
    }

    void addTo(Path p) {
      switch (command) {
        case 'M':
          p.moveTo(args[0], args[1]);
          break;

        case 'Z':
          p.close();
          break;

        case 'L':
          p.lineTo(args[0], args[1]);
          break;

        case 'C':
          p.cubicTo(args[0], args[1], args[2], args[3], args[4], args[5]);
          break;

        case 'O':
          p.addCircle(args[0], args[1], args[2], Path.Direction.CW);
          break;

        case 'Q':
          p.quadTo(args[0], args[1], args[2], args[3]);
          break;

        default:
          break;
      }
    }

    /**
     * Uses every stored point, control points included, so the box can be larger than the drawn
     * curve. A circle adds its centre plus and minus the radius.
     */
    void expandBounds(RectF bounds) {
      switch (command) {
        case 'M':
        case 'L':
          bounds.union(args[0], args[1]);
          break;

        case 'C':
          bounds.union(args[0], args[1]);
          bounds.union(args[2], args[3]);
          bounds.union(args[4], args[5]);
          break;

        case 'O':
          bounds.union(args[0] - args[2], args[1] - args[2]);
          bounds.union(args[0] + args[2], args[1] + args[2]);
          break;

        case 'Q':
          bounds.union(args[0], args[1]);
          bounds.union(args[2], args[3]);
          break;

        default:
          break;
      }
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append(command);
      if (args != null) {
        for (float f : args) {
          // Whole numbers print without a fraction, e.g. 3.0 prints as "3" and 2.5 as "2.5".
          int i = (int) f;
          sb.append(' ');
          if (f == i) {
            sb.append(i);
          } else {
            sb.append(f);
          }
        }
      }
      return sb.toString();
    }
  }

  private List<Segment> segments = new ArrayList<>();
  private RectF bounds = null;

  private static float parseFloatRange(String input, int i, int j) {
    String s = input.substring(i, j);
    try {
      return Float.parseFloat(s);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Invalid value [" + s + "]");
    }
  }

  /**
   * A letter starts a new segment and closes any pending number. Digits, '-' and '.' extend the
   * current number, and any other character ends it and moves to the next argument. A '-' right
   * after digits stays in the same token, so "1-2" fails to parse and values need a separator such
   * as a space or comma. More numbers than the command takes throw.
   */
  public static SvgPath parse(String input) {
    SvgPath outPath = new SvgPath();
    int cur = -1;
    Segment curSegment = null;
    int curArg = 0;
    for (int i = 0; i < input.length(); ++i) {
      char c = input.charAt(i);
      if (Character.isLetter(c)) {
        // The number ends at the letter, so "L3 4Z" still stores 4 without a trailing separator.
        if (cur >= 0) {
          curSegment.setArg(curArg, parseFloatRange(input, cur, i));
        }
        cur = -1;
        curArg = 0;
        curSegment = new Segment(c);
        outPath.segments.add(curSegment);
        continue;
      }
      if ("-.0123456789".indexOf(c) >= 0) {
        if (cur >= 0) {
          // continue accumulating number
          continue;
        }
        cur = i;
        continue;
      }
      if (cur >= 0) {
        curSegment.setArg(curArg, parseFloatRange(input, cur, i));
        ++curArg;
        cur = -1;
      }
    }
    // Stores a number that runs to the end of the input.
    if (cur >= 0) {
      curSegment.setArg(curArg, parseFloatRange(input, cur, input.length()));
    }
    return outPath;
  }

  public RectF getBounds() {
    if (bounds != null) {
      return bounds;
    }
    // Starts from the origin, so the box always contains (0,0), e.g. "M 5 5 L 10 10" gives 0,0 to
    // 10,10.
    bounds = new RectF(0, 0, 0, 0);
    for (Segment seg : segments) {
      seg.expandBounds(bounds);
    }
    return bounds;
  }

  public SvgPath scale(float scale) {
    return scale(scale, scale);
  }

  /**
   * Mutates this path and returns it for chaining; the cached bounds are cleared because they no
   * longer match.
   */
  public SvgPath scale(float xScale, float yScale) {
    for (Segment s : segments) {
      s.scale(xScale, yScale);
    }
    bounds = null;
    return this;
  }

  public void fillPath(Path p) {
    // Reset first, so a reused Path holds only this shape.
    p.reset();
    for (Segment seg : segments) {
      seg.addTo(p);
    }
  }

  public Path toPath() {
    Path p = new Path();
    for (Segment seg : segments) {
      seg.addTo(p);
    }
    return p;
  }
}
