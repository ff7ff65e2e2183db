package com.ixneren.common.android.media.model;

/**
 * A sticker that is placed on a part of a face.
 */
public class FacePartMedia extends MediaAsset {
}
