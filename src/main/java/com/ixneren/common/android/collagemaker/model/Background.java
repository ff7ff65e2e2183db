/*
 * Holds a collage backdrop: a shape id, a fill color, and optionally a texture id, an image and a
 * frame id. Color, texture and image act as alternative fills, so the setters clear the others
 * when one is set. clone copies every field, and equals compares all five, with two nulls counting
 * as equal.
 */
package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.media.model.Image;

public class Background implements Proguard.Keep {
	/**
	 * Width of the coordinate space used by Hole and PathShape; their inputs are divided by it, so
	 * 256 is stored as 0.5.
	 */
	public static final int STARTDARD_UNITS_WIDTH = 512;

	private String shapeId;
	private int color;
	private String textureId;
	private String frameId = null;
	private Image image = null;
	
	/**
	 * Starts with shape "rect0" and a fixed default color, with no texture or image.
	 */
	public Background() {
		this.shapeId = "rect0";
		this.color = 0xffc0c0c0;
		this.textureId=null;
		this.image=null;
	}
	
	public Background(String shapeId, int color) {
		this.shapeId = shapeId;
		this.color = color;
	}
	
	/**
	 * color keeps the int default 0, which equals still compares.
	 */
	public Background(String shapeId, String texture) {
		this.shapeId = shapeId;
		this.textureId = texture;
	}
	
	@Override
	public Background clone() {
		// The color constructor leaves the texture unset, so the other fields are copied
		// afterwards; image is the same object, not a copy.
		Background ret = new Background(this.shapeId, this.color);
		ret.textureId = this.textureId;
		ret.frameId = this.frameId;
		ret.image = this.image;
		return ret;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj==null) {
			return false;
		}
		Background other = (Background)obj;
		
		// Shape and color must match exactly; the optional fields below fail on null against
		// non-null or on unequal values.
		if (!this.shapeId.equals(other.shapeId) || this.color != other.color) {
			return false;
		}
		
		// Entered when either side has a frame; a null on this side fails at once, and a null on
		// the other side fails through String.equals(null).
		if (this.frameId != null || other.frameId != null) {
			if (this.frameId==null || !this.frameId.equals(other.frameId)) {
				return false;
			}
		}
		
		if (this.image != null || other.image != null) {
			if (this.image==null || !this.image.equals(other.image)) {
				return false;
			}
		}
		
		if (this.textureId != null || other.textureId != null) {
			if (this.textureId == null || !this.textureId.equals(other.textureId)) {
				return false;
			}
		}
		
		return true;
	}
	
	public int getColor() {
		return this.color;
	}
	
	public String getFrameId() {
		return this.frameId;
	}
	
	public Image getImage() {
		return this.image;
	}
	
	public String getShapeId() {
		return this.shapeId;
	}
	
	public String getTextureId() {
		return this.textureId;
	}
	
	/**
	 * A plain color replaces any texture or image; frame and shape stay.
	 */
	public void setColor(int color) {
		this.color = color;
		this.textureId=null;
		this.image=null;
	}
	
	public void setFrameId(String frameId) {
		this.frameId = frameId;
	}
	
	/**
	 * Clears the texture but keeps the color.
	 */
	public void setImage(Image image) {
		this.image = image;
		this.textureId = null;
	}

	public void setShapeId(String shapeId) {
		this.shapeId = shapeId;
	}	
	
	/**
	 * Clears the image but keeps the color.
	 */
	public void setTexture(String texture) {
		this.textureId=texture;
		this.image=null;
	}
}
