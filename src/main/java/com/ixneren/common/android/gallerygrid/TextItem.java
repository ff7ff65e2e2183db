/*
 * Grid row of view type 0 showing a string with an optional divider. On bind it fills a
 * TextViewHolder, sets or clears click handling, and applies the row's visibility to the container
 * it remembers.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;

/**
 * Use to put Gallery Grid items
 *
 */
public class TextItem extends BaseItem implements View.OnClickListener {
	private String text;
	private boolean dividerVisible = true;
	private View.OnClickListener clickListener = null;
	/**
	 * The container from the most recent bind, null until then. updateVisibility needs it.
	 */
	private View rowView;
	private boolean rowVisible = true;

	public TextItem(String text, boolean hasDivider) {
		super(0);
		this.text = text;
		this.dividerVisible = hasDivider;
	}
	
	private void updateVisibility() {
		if (rowVisible) {
			rowView.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so a hidden row takes no space.
			rowView.setVisibility(View.GONE);
		}
	}
	
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void bind(ItemViewHolder viewHolder) {
		TextViewHolder holder = (TextViewHolder) viewHolder;

		holder.getTextView().setText(text);
		holder.getDividerView().setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
		// Both branches reset clickable and the listener, because a recycled container may carry
		// another item's state.
		if (clickListener == null) {
			holder.getContainer().setClickable(false);
			holder.getContainer().setOnClickListener(null);
		} else {
			holder.getContainer().setClickable(true);
			holder.getContainer().setOnClickListener(this);						
		}
		
		// Stored before updateVisibility, which dereferences it.
		rowView = holder.getContainer();
		updateVisibility();
	}

	@Override
	public void onClick(View v) {
		clickListener.onClick(v);
	}
}
