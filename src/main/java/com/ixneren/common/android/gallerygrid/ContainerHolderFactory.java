/*
 * Inflates the container row layout, which must have a LinearLayout root for the cast, and wraps
 * it in an ImageRowHolder.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Type 5: a horizontal row of cells.
 */
public class ContainerHolderFactory extends ViewHolderFactory {
	@Override
	public ItemViewHolder newHolder(ViewGroup parent) {
		return new ImageRowHolder((LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_row_container, parent, false));
	}
}
