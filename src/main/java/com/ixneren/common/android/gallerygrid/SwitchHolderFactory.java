/*
 * Creates the holder for a switch row: gallery_row_switch is inflated against the parent without
 * being attached, then wrapped in a plain ItemViewHolder.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Type 3: a row with a switch.
 */
public class SwitchHolderFactory extends ViewHolderFactory {
	@Override
	public ItemViewHolder newHolder(ViewGroup parent) {
		return new ItemViewHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_row_switch, parent, false));
	}
}
