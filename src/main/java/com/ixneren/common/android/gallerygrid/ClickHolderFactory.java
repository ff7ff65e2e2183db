/*
 * Inflates the frame row layout, not yet attached to its parent, and wraps it in a plain
 * ItemViewHolder.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Type 8: a frame that ClickItem makes clickable.
 */
public class ClickHolderFactory extends ViewHolderFactory {
	@Override
	public ItemViewHolder newHolder(ViewGroup parent) {
		return new ItemViewHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_row_frame, parent, false));
	}
}
