/*
 * Grid row of view type 8 that makes its container clickable and forwards clicks to a listener.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;

public class ClickItem extends BaseItem implements View.OnClickListener {
	private View.OnClickListener clickListener = null;

	public ClickItem() {
		super(8);
	}
	
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void bind(ItemViewHolder viewHolder) {
		// Both branches set clickable and the listener, because a recycled container may carry
		// another item's state.
		if (clickListener == null) {
			viewHolder.getContainer().setClickable(false);
			viewHolder.getContainer().setOnClickListener(null);
		} else {
			viewHolder.getContainer().setClickable(true);
			// The item itself is registered, so a later setClickListener with a different listener
			// takes effect without rebinding.
			viewHolder.getContainer().setOnClickListener(this);						
		}		
	}

	@Override
	public void onClick(View v) {
		clickListener.onClick(v);
	}
}
