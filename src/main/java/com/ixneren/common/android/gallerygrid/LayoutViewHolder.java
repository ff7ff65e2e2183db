/*
 * Adds nothing to ItemViewHolder; its own type marks rows built for layout content.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.ViewGroup;

/**
 * Holder of a layout row (type 4): LayoutItem puts its content in the container.
 */
public class LayoutViewHolder extends ItemViewHolder {
	public LayoutViewHolder(ViewGroup container) {
		super(container);
	}
}
