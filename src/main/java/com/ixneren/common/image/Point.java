/*
 * Holds a mutable pair of int coordinates, with value equality and a bracketed text form such as
 * [3,4].
 */
package com.ixneren.common.image;

import com.ixneren.common.Proguard;

/**
 * A simple point with int coordinates.
 */
public class Point implements Proguard.Keep {
	public int x;
	public int y;
	
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	@Override
	public int hashCode() {
		// For (1,2), 13 ^ 62 gives 51; changing x or y after the point is put in a hash set
		// changes this value.
		return x*13 ^ y*31;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Point) {
			Point oo = (Point)o;
			return oo.x == this.x && oo.y == this.y;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "["+x+","+y+"]";
	}
	
}
