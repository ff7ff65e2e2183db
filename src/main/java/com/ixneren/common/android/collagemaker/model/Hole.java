/*
 * Describes one layout hole in coordinates divided by Background.STARTDARD_UNITS_WIDTH, so its
 * values are fractions of that width. getAdjusted* scales them back for any target size. The
 * factories set the meaning of points by its length: one value is a circle radius, two are a
 * rectangle's half-width and half-height, and longer arrays are absolute x,y vertex pairs. Every
 * factory also stores the bounding width and height in the same normalized units.
 */
package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.Proguard;

import java.util.Arrays;

public class Hole implements Proguard.Keep {

	// normalized by Background.STARTDARD_UNITS_WIDTH
	private float cx;
	private float cy;
	/**
	 * Meaning depends on length; see the factories.
	 */
	private float[] points;
	private float width;
	private float height;

	/**
	 * Leaves points null; clone fills every field after calling it.
	 */
	public Hole() {
		
	}
	
	

	// circle
	public static Hole newCircle(float cx, float cy, float radius) {
		float[] points = new float[1];
		points[0] = radius;
		Hole ret = new Hole(cx, cy, points);
		// Diameter over the standard width; radius 64 gives 128/512 = 0.25.
		ret.width = 2 * radius / Background.STARTDARD_UNITS_WIDTH;
		ret.height = ret.width;
		return ret;
	}

	public static Hole newHexagonH(float cx, float cy, float radius) {
		// dx is radius·√3/2, so for radius 100 the six vertices are (cx±100, cy) and (cx±50,
		// cy±86.6), with points at left and right.
		float dy = radius / 2f;
		float dx = (float) Math.sqrt(radius * radius - dy * dy);
		
		float[] points = new float[12];
		points[0] = cx - radius;
		points[1] = cy;
		points[2] = cx - dy;
		points[3] = cy - dx;
		points[4] = cx + dy;
		points[5] = cy - dx;
		points[6] = cx + radius;
		points[7] = cy;
		points[8] = cx + dy;
		points[9] = cy + dx;
		points[10] = cx - dy;
		points[11] = cy + dx;
		
		return newPath(points);
	}
	
	public static Hole newHexagonV(float cx, float cy, float radius) {
		// The same hexagon rotated, with points at top and bottom: (cx, cy±r) and (cx±dx, cy±r/2).
		float dy = radius / 2f;
		float dx = (float) Math.sqrt(radius * radius - dy * dy);
		
		float[] points = new float[12];
		points[0] = cx;
		points[1] = cy - radius;
		points[2] = cx - dx;
		points[3] = cy - dy;
		points[4] = cx - dx;
		points[5] = cy + dy;
		points[6] = cx;
		points[7] = cy + radius;
		points[8] = cx + dx;
		points[9] = cy + dy;
		points[10] = cx + dx;
		points[11] = cy - dy;
		
		return newPath(points);
	}
	
	
	// generic path
	public static Hole newPath(float... points) {
		float minX = Float.MAX_VALUE;
		float maxX = 0;
		float minY = Float.MAX_VALUE;
		float maxY = 0;
		for (int i=0 ; i < points.length-1; i+=2) {
			float x = points[i];
			float y = points[i+1];
			maxX = Math.max(maxX, x);
			minX = Math.min(minX, x);
			maxY = Math.max(maxY, y);
			minY = Math.min(minY, y);
		}
		Hole ret = new Hole((maxX + minX) / 2f, (maxY + minY) / 2f, points);
		ret.width = (maxX - minX)/Background.STARTDARD_UNITS_WIDTH;
		ret.height = (maxY - minY)/Background.STARTDARD_UNITS_WIDTH;
		return ret;
	}
	
	// rectangles
	public static Hole newRectCenter(float centerX, float centerY,
			float halfWidth, float halfHeight) {
		// Example: half sizes 64 and 32 give a width of 0.25 and a height of 0.125.
		float[] points = new float[2];
		points[0] = halfWidth;
		points[1] = halfHeight;
		Hole ret = new Hole(centerX, centerY, points);
		ret.width=2 * halfWidth/Background.STARTDARD_UNITS_WIDTH;
		ret.height=2 * halfHeight/Background.STARTDARD_UNITS_WIDTH;
		return ret;
	}

	public static Hole newRectCorners(float left, float top, float right,
			float bottom) {
		float[] points = new float[2];
		float rectWidth = right - left;
		points[0] = rectWidth/2f;
		float rectHeight = bottom - top;
		points[1] = rectHeight/2f;
		Hole ret = new Hole((left + right) / 2f, (bottom + top) / 2f, points);
		ret.width=rectWidth/Background.STARTDARD_UNITS_WIDTH;
		ret.height=rectHeight/Background.STARTDARD_UNITS_WIDTH;
		return ret;
	}

	/**
	 * Divides the center and every point by the standard width into a new array, so the caller's
	 * array is not kept.
	 */
	private Hole(float cx, float cy, float[] relativePoints) {
		super();
		this.cx = cx/Background.STARTDARD_UNITS_WIDTH;
		this.cy = cy/Background.STARTDARD_UNITS_WIDTH;
		this.points = new float[relativePoints.length];
		for (int i=0; i<relativePoints.length; i++) {
			this.points[i] = relativePoints[i]/Background.STARTDARD_UNITS_WIDTH;
		}
	}

	@Override
	public Hole clone() {
		Hole ret = new Hole();
		ret.cx = this.cx;
		ret.cy = this.cy;
		// Copies the array so the clone's points are independent of this hole's.
		ret.points = Arrays.copyOf(this.points, this.points.length);
		ret.width=this.width;
		ret.height=this.height;
		return ret;
	}

	/**
	 * Example: cx 0.25 at size 1024 gives 256.
	 */
	public float getAdjustedCenterX(float size) {
		return size * cx;
	}
	
	public float getAdjustedCenterY(float size) {
		return size * cy;
	}

	/**
	 * Returns a new array, so scaling never changes the stored points.
	 */
	public float[] getAdjustedPoints(float size) {
		float[] ret = new float[points.length];
		for (int i=0; i<points.length; i++) {
			ret[i] = size * points[i];
		}
		return ret;
	}
	
	public float getCenterX() {
		return cx;
	}

	public float getCenterY() {
		return cy;
	}

	public float getHeight() {
		return height;
	}
	
	/**
	 * Returns the internal array, not a copy.
	 */
	public float[] getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}
}
