/*
 * Only a LinearLayout can be passed, so a container row's view is always a linear row.
 */
package com.ixneren.common.android.gallerygrid;

import android.widget.LinearLayout;

/**
 * Holder of a container row (type 5): a horizontal LinearLayout that GridRowLayout fills with its
 * cells.
 */
public class ImageRowHolder extends ItemViewHolder {
	public ImageRowHolder(LinearLayout container) {
		super(container);
	}
}
