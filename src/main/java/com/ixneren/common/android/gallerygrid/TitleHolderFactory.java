/*
 * Creates the holder for a title row: gallery_row_title is inflated without attaching to the
 * parent and wrapped in an ImageTextHolder.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Type 1: an image beside a title and a subtitle.
 */
public class TitleHolderFactory extends ViewHolderFactory {
	@Override
	public ItemViewHolder newHolder(ViewGroup parent) {
		return new ImageTextHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_row_title, parent, false));
	}
}
