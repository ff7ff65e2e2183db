/*
 * Pairs a shape id and index with an android Path that is set later, storing the size divided by
 * Background.STARTDARD_UNITS_WIDTH.
 */
package com.ixneren.common.android.collagemaker.model;

import android.graphics.Path;

public class PathShape {

	private String id;
	private int index;
	/**
	 * Stays null until setPath is called.
	 */
	private Path path = null;
	private float size; 
	
	public PathShape(String id, int index, float size) {
		this.id = id;
		this.index = index;
		// Example: 512 becomes 1.0 and 128 becomes 0.25.
		this.size = size/Background.STARTDARD_UNITS_WIDTH;
	}

	public String getId() {
	    return this.id;
	}

	public void setPath(Path path) {
		this.path = path;
	}
	
	public float getSize() {
		return size;
	}

	public Path getPath() {
		return this.path;
	}
}
