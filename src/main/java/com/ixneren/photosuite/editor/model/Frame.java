/*
 * Describes one frame: an id, icon and image asset locations, and a float array of positions and
 * stretch bounds that callers read through getPositioningInfo using the INFO_INDEX constants.
 */
package com.ixneren.photosuite.editor.model;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.media.model.AssetUri;

import java.util.Arrays;

public class Frame implements Proguard.Keep{
	private String id;
	private AssetUri iconUri;
	private AssetUri imageUri;
	/**
	 * Stored by reference from the constructor, so later changes to the caller's array show
	 * through here.
	 */
	private float[] positioningInfo;
	
	public static final int INFO_INDEX_POSITION_LEFT = 0;
	public static final int INFO_INDEX_POSITION_TOP = 1;
	public static final int INFO_INDEX_POSITION_RIGHT = 2;
	public static final int INFO_INDEX_POSITION_BOTTOM = 3;
	public static final int INFO_INDEX_STRETCH_X_START = 4;
	public static final int INFO_INDEX_STRETCH_X_END = 5;
	public static final int INFO_INDEX_STRETCH_Y_START = 6;
	public static final int INFO_INDEX_STRETCH_Y_END = 7;

	/**
	 * Leaves every field null, so getPositioningInfo would throw NullPointerException on such an
	 * instance.
	 */
	public Frame() {
	}
	
	public Frame(String id, AssetUri iconUri, AssetUri imageUri,
			float[] positioningInfo) {
		super();
		this.id = id;
		this.iconUri = iconUri;
		this.imageUri = imageUri;
		this.positioningInfo = positioningInfo;
	}
	
	public AssetUri getIconUri() {
		return iconUri;
	}

	public String getId() {
		return id;
	}

	public AssetUri getImageUri() {
		return imageUri;
	}

	/**
	 * The index must fit the array, e.g. INFO_INDEX_STRETCH_Y_END (7) needs length at least 8,
	 * else ArrayIndexOutOfBoundsException.
	 */
	public float getPositioningInfo(int index) {
		return positioningInfo[index];
	}

	@Override
	public String toString() {
		// Arrays.toString prints a null array as "null" rather than throwing.
		return String
				.format("Frame [id=%s, iconUri=%s, imageUri=%s, positioningInfo=%s]",
						id, iconUri, imageUri, Arrays.toString(positioningInfo));
	}
	
}
