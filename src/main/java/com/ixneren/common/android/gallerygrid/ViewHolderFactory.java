/*
 * Creates item holders for one view type. createHolder calls the subclass's newHolder, gives the
 * container equal left and right edge padding, and records the row width left between those
 * paddings.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.common.android.DimensUtils;

public abstract class ViewHolderFactory {
	public final ItemViewHolder createHolder(ViewGroup parent) {
		ItemViewHolder itemViewHolder = newHolder(parent);
		
		int width = parent.getWidth();
		View container = itemViewHolder.getContainer();
		int edgePadding = getEdgePadding(parent.getContext());
		container.setPadding(edgePadding, container.getPaddingTop(), edgePadding, container.getPaddingBottom());
		// If dpToPx gives 48 px, a 1080 px parent leaves 984 px. A parent not yet laid out reports
		// width 0, which makes the result negative.
		itemViewHolder.setRowWidth(width - 2 * edgePadding);

		return itemViewHolder;
	}
	
	public static int getEdgePadding(Context context) {
		 boolean landscapeMode = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		 // 48 dp in landscape, 16 dp otherwise.
		 int edgePaddingDp = landscapeMode ? 48 : 16;
		 return (int) DimensUtils.dpToPx(context, edgePaddingDp);		
	}
	
	 public abstract ItemViewHolder newHolder(ViewGroup parent);
}
