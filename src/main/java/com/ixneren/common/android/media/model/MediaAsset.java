package com.ixneren.common.android.media.model;

/**
 * A media item that content packs supply, such as a sticker.
 */
public class MediaAsset {
}
