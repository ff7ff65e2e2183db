package com.ixneren.common.android.media.model;

/**
 * A sticker that moves.
 */
public class AnimatedStickerMedia extends MediaAsset {
}
